/*
 * Deletes one wireless zone by SMS when invoked as a no-argument function: it raises the loading
 * flag, builds a delete command, sends it, and records the zone in a shared map.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import ir.syvavio.antitheft.app.tools.sms.SmsSender

internal class DeleteWirelessZone(
    private val zoneId: Int,
    private val pin: String,
    private val selectedSim: Int?,
    private val loadingState: MutableState<Boolean>,
    private val smsSender: SmsSender,
    private val devicePhone: String?,
    private val pendingUpdates: SnapshotStateMap<Int, Boolean>
) : Function0<Unit> {
    override fun invoke() = sendDeleteCommand()
    fun sendDeleteCommand() {
        setLoadingDialogLoaded(loadingState, true)
        // For zoneId 7 this gives "ZONDL-07-" followed by the pin; padStart only pads, so 123
        // stays "123".
        val command = "ZONDL" + "-" + zoneId.toString().padStart(2, '0') + "-" + pin
        if (selectedSim != null) {
            smsSender.sendSms(devicePhone, command, selectedSim)
            // The zone is marked only after a send, which needs a non-null SIM.
            pendingUpdates[zoneId] = false
        }
    }
}
