/*
 * Content type lambda that gives null for every item.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

object EnableContactWatchmanDefaultContentType : Function1<Any?, Void?> {

    override fun invoke(item: Any?): Void? = null
}
