package ir.syvavio.antitheft.app.feature.zone.ui

/**
 * Content-type lambda that puts every item in one null type.
 */
internal object EnableZoneScreenEnableZoneScreenLambdaInlinedItemsDefaultClosure21x0x0x0x0x0x0x0x0x0x5 : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? = null
}
