/*
 * Returns the content type of items[index], so the index must fall within items.
 */
package ir.syvavio.antitheft.app.core.ui.tools.fields

class DropdownItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
