/*
 * Loads one device's stored alarm settings, lets the user toggle four per-row notification slots,
 * and saves one changed row at a time. loadDeviceSettings parses the device's properties JSON,
 * fills uiState, and records each row's lists in originalStates as the baseline for change
 * detection. onNotificationStateChanged edits a copy of the row and compares it with that
 * baseline. saveChanges turns the row into an SMS command through buildStatusMessage and hands it
 * to onSendSms. It then writes the updated properties back through DeviceRepository and resets the
 * unsaved-change flags, so loadDeviceSettings must run first for the PIN and properties to be
 * present.
 */
package ir.syvavio.antitheft.app.feature.alarm.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import ir.syvavio.antitheft.app.core.model.enums.NotificationState
import ir.syvavio.antitheft.app.core.model.enums.ReportMessage
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.tools.UiSyncPriorityManager
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class AlarmSettingsViewModel(
    private val deviceRepository: DeviceRepository,
    private val gson: Gson
) : ViewModel() {

    private val _uiState = MutableStateFlow(AlarmSettingsUiState())
    val uiState: StateFlow<AlarmSettingsUiState> = _uiState.asStateFlow()

    /**
     * Baseline list per row key (a ReportMessage value). It is replaced on every load, and a
     * single row is updated after each successful save.
     */
    private var originalStates = mutableMapOf<Int, List<NotificationState>>()
    /**
     * The properties last parsed or saved; saveChanges derives the persisted copy from it. When it
     * is null, saving still sends the SMS and clears the flags but writes nothing to the
     * repository.
     */
    private var currentDeviceProperties: DeviceProperties? = null

    fun loadDeviceSettings(deviceId: Int) {
        // Runs on the IO dispatcher and takes only the first emission of each repository flow, so
        // later database changes do not reload the screen.
        viewModelScope.launch(Dispatchers.IO) {
            val device = deviceRepository.getDevice(deviceId).firstOrNull()
            val propertiesJson = deviceRepository.getPropertiesWithId(deviceId).firstOrNull()

            // Missing JSON is parsed as an empty object. Any parse exception gives null, and every
            // row then falls back to four DISABLED slots.
            val deviceProperties: DeviceProperties? = try {
                gson.fromJson(propertiesJson ?: "{}", DeviceProperties::class.java)
            } catch (e: Exception) {
                null
            }
            currentDeviceProperties = deviceProperties

            // The first character of the stored SIM number is dropped before "+98" is added. A
            // stored value like "09121234567" becomes "+989121234567"; without one there is none.
            val rawSimNumber = deviceProperties?.simCardNumber?.drop(1)
            val personalNumber = rawSimNumber?.let { "+98$it" }
            // Falls back to a fixed placeholder name when no device record is found.
            val startingDeviceName = device?.name ?: "دستگاه نامشخص"

            // Rows are keyed by ReportMessage value, the same keys saveChanges and
            // buildStatusMessage switch on. A row missing from the properties defaults to four
            // DISABLED slots.
            val messageStates = mapOf(
                ReportMessage.POWER_DOWN.value to
                        (deviceProperties?.powerFailureNotifications
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.BATTERY_ERROR.value to
                        (deviceProperties?.batteryNotifications
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.SPEAKER_MESSAGE.value to
                        (deviceProperties?.speakerNotifications
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.GET_DEVICE_CHANGE_STATE.value to
                        (deviceProperties?.deviceAlarmNotifications
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.REMINDER_MESSAGE.value to
                        (deviceProperties?.activationReminders
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.CHARGE_AMOUNT.value to
                        (deviceProperties?.chargeAmountMessage
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.SEND_MESSAGE_TO_DEVICE.value to
                        (deviceProperties?.messagePermission
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.SMART_ANSWER.value to
                        (deviceProperties?.smartResponse
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.RELAY_ACTIVATION_MESSAGE.value to
                        (deviceProperties?.relayActivationMessage
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.HIGH_LEVEL_ACCESS.value to
                        (deviceProperties?.highLevelAccess
                            ?: List(4) { NotificationState.DISABLED }),
                ReportMessage.SENDING_ALARM.value to
                        (deviceProperties?.sendingAlarm
                            ?: List(4) { NotificationState.DISABLED })
            )

            // A mutable copy, so that saveChanges can replace a single row's baseline later.
            originalStates = messageStates.toMutableMap()
            // The defaults here are SIM slot 1 and PIN "0000". The edit-tracking fields are reset,
            // and isReady marks the load as finished.
            _uiState.value = _uiState.value.copy(
                deviceName = startingDeviceName,
                devicePhone = personalNumber,
                selectedSim = deviceProperties?.selectedSimSlot ?: 1,
                pin = deviceProperties?.pin ?: "0000",
                messageStates = messageStates,
                hasUnsavedChanges = false,
                changedRowIndex = -1,
                isReady = true
            )
        }
    }

    /**
     * Builds a new map and list instead of mutating the current ones, so the StateFlow sees a
     * distinct value and emits. A missing row starts as four DISABLED slots.
     */
    fun onNotificationStateChanged(rowIndex: Int, adminIndex: Int, isEnabled: Boolean) {
        val currentStates = _uiState.value.messageStates.toMutableMap()
        val list = (currentStates[rowIndex]?.toMutableList()
            ?: MutableList(4) { NotificationState.DISABLED })
        // Pads short lists so that adminIndex 0 to 3 is always a valid position. An index beyond
        // the list's size throws.
        while (list.size < 4) list.add(NotificationState.DISABLED)
        list[adminIndex] = if (isEnabled) NotificationState.ENABLED else NotificationState.DISABLED
        currentStates[rowIndex] = list

        // hasChanges only looks at the row just edited. Editing a second row after changing a
        // first one overwrites the flag and changedRowIndex, so only one row is tracked for saving
        // at a time.
        val hasChanges = list != (originalStates[rowIndex] ?: emptyList<NotificationState>())
        _uiState.value = _uiState.value.copy(
            messageStates = currentStates,
            hasUnsavedChanges = hasChanges,
            changedRowIndex = if (hasChanges) rowIndex else -1
        )
    }

    /**
     * The order is: build the command, send it through onSendSms, persist the properties, wait,
     * then clear the flags. Because the SMS goes out before persistence, a later failure does not
     * undo it.
     */
    fun saveChanges(
        deviceId: Int,
        rowIndex: Int,
        onSendSms: (String) -> Unit,
        onSuccess: () -> Unit = {},
        onError: () -> Unit = {}
    ) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            // rowIndex is looked up in the current UI state, so it saves the edited list rather
            // than the baseline.
            val stateList = _uiState.value.messageStates[rowIndex] ?: return@launch
            val smsCommand = buildStatusMessage(rowIndex, stateList, _uiState.value.pin)
            // An empty command means the row key has no command prefix. onError runs and nothing
            // is sent.
            if (smsCommand.isEmpty()) {
                _uiState.value = _uiState.value.copy(isLoading = false)
                onError()
                return@launch
            }

            onSendSms(smsCommand)

            try {
                // Marks the device in UiSyncPriorityManager. Only the catch block below calls
                // endProcessing.
                UiSyncPriorityManager.startProcessing(deviceId)
                currentDeviceProperties?.let { props ->
                    val newStateString = stateList.joinToString("") { it.value.toString() }
                    // Maps the row key to the property name given to updateDeviceState. An unknown
                    // key gives null, and nothing is persisted.
                    val updatedProps = when (rowIndex) {
                        ReportMessage.POWER_DOWN.value ->
                            props.updateDeviceState("powerFailureNotifications", newStateString)

                        ReportMessage.BATTERY_ERROR.value ->
                            props.updateDeviceState("batteryNotifications", newStateString)

                        ReportMessage.SPEAKER_MESSAGE.value ->
                            props.updateDeviceState("speakerNotifications", newStateString)

                        ReportMessage.GET_DEVICE_CHANGE_STATE.value ->
                            props.updateDeviceState("deviceAlarmNotifications", newStateString)

                        ReportMessage.REMINDER_MESSAGE.value ->
                            props.updateDeviceState("activationReminders", newStateString)

                        ReportMessage.CHARGE_AMOUNT.value ->
                            props.updateDeviceState("chargeAmountMessage", newStateString)

                        ReportMessage.SEND_MESSAGE_TO_DEVICE.value ->
                            props.updateDeviceState("messagePermission", newStateString)

                        ReportMessage.SMART_ANSWER.value ->
                            props.updateDeviceState("smartResponse", newStateString)

                        ReportMessage.RELAY_ACTIVATION_MESSAGE.value ->
                            props.updateDeviceState("relayActivationMessage", newStateString)

                        ReportMessage.HIGH_LEVEL_ACCESS.value ->
                            props.updateDeviceState("highLevelAccess", newStateString)

                        ReportMessage.SENDING_ALARM.value ->
                            props.updateDeviceState("sendingAlarm", newStateString)

                        else -> null
                    }

                    if (updatedProps != null) {
                        // Uses device type 1 when the repository has no type for this device.
                        val currentType = deviceRepository.getDeviceType(deviceId).firstOrNull() ?: 1
                        val specificData = DeviceSpecificData(
                            fkDeviceId = deviceId,
                            deviceType = currentType,
                            properties = gson.toJson(updatedProps)
                        )
                        // Written with bypassPriorityCheck set, so the save is not held back by
                        // the priority check. The in-memory copy is then updated so the next save
                        // builds on it.
                        deviceRepository.upsertDeviceSpecificData(specificData, bypassPriorityCheck = true)
                        currentDeviceProperties = updatedProps
                    }
                }

                // Half-second pause before the loading state is cleared and onSuccess runs.
                delay(500.milliseconds)

                // Moves the baseline to the saved list. Toggling the row back to its old value
                // afterwards counts as a change again.
                originalStates[rowIndex] = stateList
                _uiState.value = _uiState.value.copy(isLoading = false, hasUnsavedChanges = false, changedRowIndex = -1)
                onSuccess()
            } catch (e: Exception) {
                // Clears loading and reports the error, but leaves originalStates untouched, so
                // the row still differs from its baseline.
                UiSyncPriorityManager.endProcessing(deviceId)
                _uiState.value = _uiState.value.copy(isLoading = false)
                onError()
            }
        }
    }

    /**
     * Builds "PREFIX-FLAGS-PIN", where FLAGS is four state values. For example, if ENABLED.value
     * is 1 and DISABLED.value is 0, POWER_DOWN with [ENABLED, DISABLED, DISABLED, ENABLED] and PIN
     * "0000" gives "ALRAC-1001-0000".
     */
    private fun buildStatusMessage(type: Int, stateList: List<NotificationState>, pin: String): String {
        val sb = StringBuilder()
        if (type == ReportMessage.SEND_MESSAGE_TO_DEVICE.value || type == ReportMessage.HIGH_LEVEL_ACCESS.value) {
            // The first slot is always sent as enabled for these commands
            sb.append("1")
            // Slots missing from stateList are written as DISABLED, so FLAGS always covers four
            // slots even for a short list.
            for (i in 1 until 4) sb.append(stateList.getOrNull(i)?.value ?: NotificationState.DISABLED.value)
        } else {
            // Every row other than the two above sends all four slots as stored.
            for (i in 0 until 4) sb.append(stateList.getOrNull(i)?.value ?: NotificationState.DISABLED.value)
        }
        val flags = sb.toString()

        // Each row key has its own fixed command prefix. Any other type returns an empty string,
        // which saveChanges treats as an error.
        return when (type) {
            ReportMessage.POWER_DOWN.value -> "ALRAC-$flags-$pin"
            ReportMessage.BATTERY_ERROR.value -> "ALRBA-$flags-$pin"
            ReportMessage.SPEAKER_MESSAGE.value -> "ALRSP-$flags-$pin"
            ReportMessage.GET_DEVICE_CHANGE_STATE.value -> "ALRRM-$flags-$pin"
            ReportMessage.REMINDER_MESSAGE.value -> "ALRRE-$flags-$pin"
            ReportMessage.CHARGE_AMOUNT.value -> "ALRVA-$flags-$pin"
            ReportMessage.SEND_MESSAGE_TO_DEVICE.value -> "ALRNU-$flags-$pin"
            ReportMessage.SMART_ANSWER.value -> "ALRAN-$flags-$pin"
            ReportMessage.RELAY_ACTIVATION_MESSAGE.value -> "ALRRL-$flags-$pin"
            ReportMessage.HIGH_LEVEL_ACCESS.value -> "ALRHA-$flags-$pin"
            ReportMessage.SENDING_ALARM.value -> "ALRBK-$flags-$pin"
            else -> ""
        }
    }
}
