package ir.syvavio.antitheft.app.feature.zone.ui

/** Default content type of a list item: none. */
object ZonesListDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?) = null
}
