package ir.syvavio.antitheft.app.feature.zone.ui

object EnableZoneScreenEnableZoneScreenLambdaInlinedItemsDefaultClosure21x0x0x0x0x0x0x0x0x0x1 : Function1<Any?, Nothing?> {
    /**
     * Gives every item a null content type, so all items share one type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
