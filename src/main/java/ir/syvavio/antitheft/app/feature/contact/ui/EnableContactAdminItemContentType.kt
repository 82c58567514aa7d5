/*
 * Gives the content type of items[index] by calling contentType; index must be in range.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

class EnableContactAdminItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
