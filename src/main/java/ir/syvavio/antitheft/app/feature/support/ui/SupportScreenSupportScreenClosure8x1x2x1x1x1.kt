package ir.syvavio.antitheft.app.feature.support.ui

import ir.syvavio.antitheft.app.model.Installer
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

// Saves the installer info on the IO dispatcher; failures are ignored.
internal class SupportScreenSupportScreenClosure8x1x2x1x1x1(
    private val deviceSpecificViewModel: DeviceSpecificViewModel,
    private val deviceId: Int,
    private val localInstaller: Installer
) : suspend (CoroutineScope) -> Unit {
    /**
     * Any exception, including one from the update itself, is swallowed, so the caller gets no
     * signal of failure.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO){
                deviceSpecificViewModel.updateInstallerInfo(deviceId,localInstaller)
            }
            // The half-second pause only happens after a successful save; on failure the exception
            // skips it.
            delay(500.milliseconds)
        } catch (e: Exception) {
        }
    }
}
