/*
 * Applies contentType, with the item as receiver, to the item at the given index.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

class ZonesListItemContentType(
    private val contentType: Any.() -> Any?,
    private val items: List<Any>,
): (Int) -> Any? {
    override fun invoke(
        index: Int,
    ) = contentType(items[index])
}
