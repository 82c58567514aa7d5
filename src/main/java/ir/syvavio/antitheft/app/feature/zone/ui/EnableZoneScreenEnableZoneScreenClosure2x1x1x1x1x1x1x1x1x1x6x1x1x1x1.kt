package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import ir.syvavio.antitheft.app.tools.sms.SmsSender

internal class EnableZoneScreenEnableZoneScreenClosure2x1x1x1x1x1x1x1x1x1x6x1x1x1x1(
    private val zoneId: Int,
    private val pin: String,
    private val selectedSim: Int?,
    private val loadingState: MutableState<Boolean>,
    private val smsSender: SmsSender,
    private val devicePhone: String?,
    private val pendingUpdates: SnapshotStateMap<Int, Boolean>
) : Function0<Unit> {
    override fun invoke() = sendPinRequest()
    fun sendPinRequest() {
        setLoadingDialogLoaded(loadingState, true)
        // For zone 5 this gives "ZONDL-05-" plus the pin; ids of 100 or more keep all their
        // digits.
        val ver = "ZONDL" + "-" + zoneId.toString().padStart(2, '0') + "-" + pin
        val temp = selectedSim
        // With no SIM selected, nothing is sent and no pending entry is recorded, yet the loading
        // flag stays set.
        if (temp != null) {
            smsSender.sendSms(devicePhone, ver, temp)
            pendingUpdates[zoneId] = false
        }
    }
}
