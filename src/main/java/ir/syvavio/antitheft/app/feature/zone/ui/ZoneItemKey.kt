/*
 * Maps a list index to the non-null key of the item there.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

internal class ZoneItemKey(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
