package ir.syvavio.antitheft.app.feature.zone.ui

class EnableZoneScreenEnableZoneScreenLambdaInlinedItemsDefaultClosure21x0x0x0x0x0x0x0x0x0x2(
    private val key: (Any?) -> Any?,
    private val items:List<*>
) : Function1<Int, Any?> {
    /**
     * Maps a list position to its item's key; an index outside the list throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
