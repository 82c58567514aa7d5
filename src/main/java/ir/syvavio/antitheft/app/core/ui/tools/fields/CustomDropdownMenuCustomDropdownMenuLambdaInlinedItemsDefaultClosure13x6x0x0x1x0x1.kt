package ir.syvavio.antitheft.app.core.ui.tools.fields

/**
 * Default content type for list items: none.
 */
object CustomDropdownMenuCustomDropdownMenuLambdaInlinedItemsDefaultClosure13x6x0x0x1x0x1 : (Any?) -> Nothing? {
    /**
     * Always returns null, so every row shares the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
