/*
 * Returns key(items[index]) as a lazy list item key; index must be in range.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

class EnableContactAdminItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
