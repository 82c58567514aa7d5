/*
 * Small accessors for Boolean MutableState flags. OnZoneCheckedChange writes the checkbox state
 * through setZoneChecked, and SaveZoneStatus reads it through getZoneChecked.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableState

/** One popup's open flag on the zone screens. */
typealias AppDialogState = MutableState<Boolean>

fun setZoneChecked(state: MutableState<Boolean>, checked: Boolean) {
    state.value = checked
}

fun getZoneChecked(state: MutableState<Boolean>): Boolean = state.value

fun setLoadingDialogLoaded(state: MutableState<Boolean>, loaded: Boolean) {
    state.value = loaded
}
