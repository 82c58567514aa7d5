package ir.syvavio.antitheft.app.feature.support.ui

import android.content.Context
import ir.syvavio.antitheft.app.model.Installer
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

// Saves the installer info on the IO dispatcher; a failure is shown to the user.
internal class SaveInstallerInfo(
    private val deviceSpecificViewModel: DeviceSpecificViewModel,
    private val deviceId: Int,
    private val localInstaller: Installer,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    /**
     * Any exception, including one from the update itself, is shown to the user as text instead
     * of propagating.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Unlike the guarantee save, there is no success toast and no loading flag to clear,
            // so a successful save is silent apart from the pause.
            withContext(Dispatchers.IO){
                deviceSpecificViewModel.updateInstallerInfo(deviceId,localInstaller)
            }
            // The half-second pause only happens after a successful save; on failure the exception
            // skips it.
            delay(500.milliseconds)
        } catch (e: Exception) {
            // The exception's toString is appended, so the user sees its class name and message.
            ToastMaker.show(context, "خطا در ذخیره اطلاعات: $e")
        }
    }
}
