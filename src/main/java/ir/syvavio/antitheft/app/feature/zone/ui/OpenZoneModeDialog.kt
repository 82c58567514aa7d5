/*
 * The zoneId and zoneMode states belong to ZonesListScreen, whose mode popup reads them on submit.
 * Filling them before raising the flags makes the popup open on this zone's mode.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZonesListItems
import ir.syvavio.antitheft.app.model.Zone

/** Selects the zone, loads its mode and opens the zone mode dialog. */
internal class OpenZoneModeDialog(
    private val zoneId: MutableIntState,
    private val zone: Zone,
    private val dialogStates: List<MutableState<Boolean>>,
    private val zoneMode: MutableState<ZoneMode>,
    private val isPopupShown: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        zoneId.intValue = zone.id
        zoneMode.value = zone.mode
        // The list is indexed by the enum entry's value, so a flag must exist at that position.
        dialogStates[ZonesListItems.ZONE_MODE.value].value = true
        isPopupShown.value = true
    }
}
