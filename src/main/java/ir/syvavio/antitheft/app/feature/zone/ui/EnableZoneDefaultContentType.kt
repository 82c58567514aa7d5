/*
 * Content-type lambda for the enable-zone list that gives every item null.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

internal object EnableZoneDefaultContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
