package ir.syvavio.antitheft.app.feature.contact.ui

// Default content type for list items: always null.
object EnableContactScreenEnableContactScreenLambdaInlinedItemsDefaultClosure29x0x0x0x0x0x0x1 : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
