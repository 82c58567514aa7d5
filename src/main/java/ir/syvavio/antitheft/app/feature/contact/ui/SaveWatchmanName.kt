/*
 * Runs as a suspend block and forwards to DeviceSpecificViewModel.updateWatchmanName. It reads
 * watchmanId and newName only when invoked, so the values saved are the ones the rename dialog
 * holds at that moment, not at construction.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import kotlinx.coroutines.CoroutineScope

// Saves the edited name of a watchman contact of the given device.
internal class SaveWatchmanName(
    private val deviceSpecificViewModel: DeviceSpecificViewModel,
    private val deviceId: Int,
    private val watchmanId: MutableIntState,
    private val newName: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        deviceSpecificViewModel.updateWatchmanName(deviceId, watchmanId.intValue, newName.value)
    }
}
