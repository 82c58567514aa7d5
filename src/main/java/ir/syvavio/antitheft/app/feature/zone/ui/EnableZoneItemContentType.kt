/*
 * Maps a list index to the content type computed for the item at that index.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

internal class EnableZoneItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
