package ir.syvavio.antitheft.app.feature.contact.ui

// Default content type for list items: always null.
object EnableContactAdminDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(item: Any?): Nothing? {
        // The item is never read, and the Nothing? return type allows only null.
        return null
    }
}
