/*
 * Returns the content type of the item at an index by passing items[index] to contentType; an
 * index outside items throws.
 */
package ir.syvavio.antitheft.app.feature.remote.ui

class RemotesItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
