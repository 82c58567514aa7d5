/*
 * Returns key(items[index]), so the index must fall within items.
 */
package ir.syvavio.antitheft.app.core.ui.tools.fields

class DropdownItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
