package ir.syvavio.antitheft.app.feature.contact.ui

// Default content type for list items: none.
object ContactsAdminDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
