/*
 * Returns the key of the item at an index by passing items[index] to the key function; an
 * out-of-range index throws.
 */
package ir.syvavio.antitheft.app.feature.remote.ui

class RemotesItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
