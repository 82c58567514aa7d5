/*
 * Filling newName before the flags are raised makes the rename field open holding the zone's
 * current name. zoneId then tells SaveZoneName which zone to update. These states belong to
 * ZonesListScreen.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.core.model.enums.ZonesListItems
import ir.syvavio.antitheft.app.model.Zone

/** Prefills the current name, selects the zone and opens the rename dialog. */
internal class OpenZoneRenameDialog(
    private val newName: MutableState<String>,
    private val zone: Zone,
    private val zoneId: MutableIntState,
    private val dialogStates: List<MutableState<Boolean>>,
    private val isPopupShown: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        newName.value = zone.name
        zoneId.intValue = zone.id
        dialogStates[ZonesListItems.RENAME_ZONE.value].value = true
        isPopupShown.value = true
    }
}
