package ir.syvavio.antitheft.app.feature.contact.ui

class EnableContactScreenEnableContactScreenLambdaInlinedItemsDefaultClosure29x0x0x0x0x0x0x2(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * index must be within items. Otherwise the list access throws.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
