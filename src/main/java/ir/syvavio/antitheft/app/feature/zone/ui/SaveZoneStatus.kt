package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZoneStatus
import ir.syvavio.antitheft.app.model.Zone
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel

import kotlinx.coroutines.CoroutineScope

// Pushes the toggled zone status to the view model when it differs from the stored one.
internal class SaveZoneStatus(
    private val zone: Zone,
    private val model: DeviceSpecificViewModel,
    private val deviceId: Int,
    private val checkedState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs as the LaunchedEffect body in EnableZoneRow, so it also runs on first composition. The
     * checkbox then starts from zone.status, so an enabled or disabled zone sends nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // zone holds the status captured when this object was built. Toggling twice therefore
        // returns to a match, and nothing is sent.
        val status: ZoneStatus = if (getZoneChecked(checkedState)) ZoneStatus.ENABLED else ZoneStatus.DISABLED
        // Sends nothing when the toggle matches the stored status, which avoids a redundant update
        // call.
        if (status != zone.status)
            // The zone keeps its own mode; only the status changes.
            model.updateZoneStatus(deviceId, zone.id, status, zone.mode)
    }
}
