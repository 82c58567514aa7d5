package ir.syvavio.antitheft.app.core.ui.tools.fields

/**
 * Default content type for list items: none.
 */
object DropdownDefaultContentType : (Any?) -> Nothing? {
    /**
     * Always returns null, so every row shares the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
