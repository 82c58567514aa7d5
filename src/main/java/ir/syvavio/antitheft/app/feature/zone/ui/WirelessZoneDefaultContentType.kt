/*
 * Content-type lambda for the wireless-zone list; every item gets null.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

object WirelessZoneDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
