package ir.syvavio.antitheft.app.feature.contact.ui

// Default content type for list items: none.
object ContactsSettingsScreenContactsSettingsScreenLambdaInlinedItemsDefaultClosure24x0x0x0x0x0x0x0x0x0x1 : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
