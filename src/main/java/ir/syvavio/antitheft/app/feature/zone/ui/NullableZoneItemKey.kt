/*
 * Turns a list index into a possibly null key from the item there.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

class NullableZoneItemKey(
    private val key: (Any?) -> Any?,
    private val items:List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
