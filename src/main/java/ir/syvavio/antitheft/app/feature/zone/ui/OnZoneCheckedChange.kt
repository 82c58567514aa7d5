/*
 * Checkbox callback that stores the new checked value into the row's state through setZoneChecked.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableState

internal class OnZoneCheckedChange(
    private val checkedState: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) = setZoneChecked(checkedState, checked)
}
