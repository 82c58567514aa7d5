/*
 * Maps a list index to the content type of the item at that index.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

class WirelessZoneItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
