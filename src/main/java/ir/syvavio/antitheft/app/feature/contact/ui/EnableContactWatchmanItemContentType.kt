/*
 * Returns contentType(items[i]); i must be a valid index of items.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

class EnableContactWatchmanItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {

    override fun invoke(i: Int): Any? =
        contentType(items[i])
}
