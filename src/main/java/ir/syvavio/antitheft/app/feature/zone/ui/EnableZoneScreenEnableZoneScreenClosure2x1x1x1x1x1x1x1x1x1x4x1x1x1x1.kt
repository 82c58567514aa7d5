package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableState

internal class EnableZoneScreenEnableZoneScreenClosure2x1x1x1x1x1x1x1x1x1x4x1x1x1x1(
    private val checkedState: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    /**
     * Stores the toggled value in checkedState; no status is sent from here.
     */
    override fun invoke(p1: Boolean) = setZoneChecked(checkedState, p1)
}
