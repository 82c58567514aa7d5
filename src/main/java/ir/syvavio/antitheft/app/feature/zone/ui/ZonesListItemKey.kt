/*
 * Maps a list index to the key of the item there.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

class ZonesListItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
