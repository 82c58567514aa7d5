/*
 * Default content type for watchman items: null for any input.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

public object ContactsWatchmanDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
