/*
 * Returns key(items[i]) for list item keys; i must be in range.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

class EnableContactWatchmanItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {

    override fun invoke(i: Int): Any =
        key(items[i])
}
