package ir.syvavio.antitheft.app.feature.remote.ui

/**
 * Supplies a null value for every index, whatever item is passed in.
 */
object RemotesSettingsScreenRemotesSettingsScreenLambdaInlinedItemsDefaultClosure17x0x0x0x0x0x0x0x0x0x1 : Function1<Int, Nothing?> {
    override fun invoke(item: Int): Nothing? = null
}
