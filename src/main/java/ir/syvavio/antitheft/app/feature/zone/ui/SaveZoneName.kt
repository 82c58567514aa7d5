/*
 * Launched from the rename popup's submit. The zone id and the name are read when the coroutine
 * runs, not when the object is built, so they reflect the state at that moment.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel

import kotlinx.coroutines.CoroutineScope

/** Saves the entered name for the selected zone of the device. */
internal class SaveZoneName(
    private val deviceSpecificViewModel: DeviceSpecificViewModel,
    private val deviceId: Int,
    private val zoneId: MutableIntState,
    private val newName: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        deviceSpecificViewModel.updateZoneName(deviceId, zoneId.intValue, newName.value)
    }
}
