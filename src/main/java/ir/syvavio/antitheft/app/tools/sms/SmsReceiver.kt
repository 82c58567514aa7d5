/*
 * Handles incoming SMS broadcasts from an alarm device and turns them into stored device state and
 * alerts. The text of all PDU parts is joined, converted with persianToEng, and handed with the
 * sender number to a coroutine on the IO dispatcher, which receives this receiver instance. The
 * internal suspend methods build a changed copy of DeviceProperties, usually stamping lastSync
 * with syncDate. They then funnel into saveDeviceProperties, which serializes with Gson and
 * upserts unless the UI is busy with that device. Failures are swallowed, except in
 * handleIncomingSms, which writes them to the file log.
 */
package ir.syvavio.antitheft.app.tools.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.SmsMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.core.model.enums.DeviceLogsTypes
import ir.syvavio.antitheft.app.core.model.enums.DeviceMessageType
import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.UserPriority
import ir.syvavio.antitheft.app.core.model.enums.UserStatus
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.AdminUser
import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceLogDataModel
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.model.WatchmanUser
import ir.syvavio.antitheft.app.tools.SharedPrefs
import ir.syvavio.antitheft.app.tools.UiSyncPriorityManager
import ir.syvavio.antitheft.app.tools.logging.Logger
import ir.syvavio.antitheft.app.ui.tools.DeviceNotificationManager
import ir.syvavio.antitheft.app.ui.tools.SystemAlertManager
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Holds no per-message state apart from syncDate. The instance itself is passed into the coroutine
 * block, so its fields are read from an IO thread after onReceive has returned.
 */
class SmsReceiver() : BroadcastReceiver() {
    /**
     * This is written into lastSync on every update; if it is never set, null is stored.
     */
    internal var syncDate: Date? = null
    /**
     * Used in both directions: persianToEng normalises incoming text, and engToPersian turns it
     * back for the alarm alert text.
     */
    internal val latinAndPersian = LatinAndPersian()
    /**
     * serializeNulls makes null fields such as lastSync or remoteNumber appear as explicit nulls
     * in the saved properties JSON instead of being dropped.
     */
    internal val gson: Gson = GsonBuilder().serializeNulls().create()

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored without doing anything.
        if (intent.action == "android.provider.Telephony.SMS_RECEIVED") {
            handleIncomingSms(context, intent)
        }
    }

    private fun handleIncomingSms(context: Context, intent: Intent) {
        try {
            val bundle = intent.extras ?: return
            // From API 33 the typed getSerializable overload is used; older releases fall back to
            // the untyped get. The system sends "pdus" as an Object[] of byte arrays, so that is
            // the type asked for. A missing extras bundle or missing "pdus" ends handling quietly.
            val pdus = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("pdus", Array<Any>::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.get("pdus") as? Array<*>
            } ?: return

            // Each element is cast to ByteArray; a non-byte-array element throws, the catch below
            // takes over, and the whole SMS is dropped. The "format" extra tells createFromPdu
            // which PDU encoding to parse.
            val messages = pdus.mapNotNull { pdu ->
                @Suppress("UNCHECKED_CAST")
                val msg = SmsMessage.createFromPdu(pdu as ByteArray, bundle.getString("format"))
                msg
            }

            // The sender is read from the first part only. With no parts, devicePhone is null and
            // nothing further happens.
            val firstMessage = messages.firstOrNull()
            val devicePhone = firstMessage?.originatingAddress
            // Multipart texts are rejoined in PDU order with no separator, so parts "AB" and "C"
            // give "ABC".
            val fullMessage = messages.joinToString("") { it.messageBody }
            // Conversion happens before any matching, so later code sees Latin text whatever
            // script the device used.
            val latinMessage = latinAndPersian.persianToEng(fullMessage)

            if (devicePhone != null) {
                // Comparing only the last 10 characters ignores the prefix form: "+989121234567"
                // and "09121234567" both reduce to "9121234567".
                val last10Digits = devicePhone.takeLast(10)
                val lastSentNumber = SharedPrefs.getString("LAST_SENT_PHONE_NUMBER", context)

                // The stored number is reset to empty only when this SMS comes from that number.
                // Any other sender leaves it as it is.
                if (!lastSentNumber.isNullOrEmpty() && last10Digits == lastSentNumber.takeLast(10)) {
                    SharedPrefs.setString("LAST_SENT_PHONE_NUMBER", "", context)
                }

                // Processing goes ahead whether or not the sender matched the stored number.
                processSmsFromDevice(context, devicePhone, latinMessage)
            }
        } catch (e: Exception) {
            // Any exception raised while parsing or dispatching ends up here as a full stack trace
            // in the file log.
            Logger(context).logToFile("SmsReceiver Error: ${e.stackTraceToString()}")
        }
    }

    private fun processSmsFromDevice(
        context: Context,
        deviceSenderNumber: String,
        fullMessage: String
    ) {
        // A fresh scope is created for each SMS, so onReceive returns at once while the work goes
        // on, on an IO thread.
        CoroutineScope(Dispatchers.IO).launch(
            block = ProcessSmsFromDevice(
                context,
                this,
                deviceSenderNumber,
                fullMessage
            )
        )
    }

    private fun showDeviceNotification(
        context: Context,
        deviceName: String,
        messageType: DeviceMessageType,
        deviceId: Int,
        devicePin: String,
        devicePhone: String,
        sendingSim: Int,
        smsText: String
    ) {
        val systemAlertManager = SystemAlertManager(context)

        // With overlay permission, the full alert receives the pin, phone, SIM slot and text. The
        // notification fallback gets only the name, type and id.
        if (systemAlertManager.hasOverlayPermission()) {
            // Show full-screen alert when we have overlay permission
            systemAlertManager.showSystemAlert(
                deviceName = deviceName,
                messageType = messageType,
                deviceId = deviceId,
                devicePin = devicePin,
                devicePhone = devicePhone,
                sendingSim = sendingSim,
                smsText = smsText
            )
        } else {
            // Fallback to notification when we don't have overlay permission
            val notificationManager = DeviceNotificationManager(context)
            notificationManager.showDeviceSmsNotification(deviceName, messageType, deviceId)
        }
    }

    internal suspend fun updateFullDeviceState(
        repository: DeviceRepository,
        deviceId: Int,
        currentProperties: DeviceProperties,
        fullMessage: String
    ) {
        try {
            // The raw message text is stored as fullDeviceState. Passing true as validationStatus
            // makes a successful save also trigger activateWirelessZonesBasedOnCount.
            val updatedProperties = currentProperties.copy(
                fullDeviceState = fullMessage, lastSync = syncDate
            )

            saveDeviceProperties(repository, deviceId, updatedProperties, true)
        } catch (e: Exception) {
            // Handle error silently
        }
    }

    internal suspend fun updateUsersFromRemote(
        repository: DeviceRepository,
        deviceId: Int,
        fullMessage: String,
        currentProperties: DeviceProperties
    ) {
        try {
            // Validate full message format
            val phoneNumberPattern = "^(?:\\d{11}-){9}\\d{11}$".toRegex()
            if (!phoneNumberPattern.matches(fullMessage)) {
                return // Invalid format, ignore
            }

            // Parse the message
            val phoneNumbers = fullMessage.split("-")
            // Once the pattern has matched, splitting on "-" yields exactly ten entries. Positions
            // 1–4 are admins and 5–10 are watchmen.
            if (phoneNumbers.size != 10) {
                return // Invalid format, ignore
            }

            // Update admin users (first 4 numbers)
            val updatedAdmins = phoneNumbers.take(4).mapIndexed { index, phoneNumber ->
                val adminId = index + 1

                // Find existing admin by ID
                val existingAdmin = currentProperties.admins.find { it.id == adminId }

                // Admin ids come from position only: the first number is id 1 and the fourth is id
                // 4. An existing admin keeps its name, communication type and priority; only phone
                // and status change. "00000000000" becomes phone null and DISABLED, and any other
                // number becomes ENABLED.
                if (existingAdmin != null) {
                    existingAdmin.copy(
                        phone = if (phoneNumber == "00000000000") null else phoneNumber,
                        userStatus = if (phoneNumber != "00000000000") UserStatus.ENABLED else UserStatus.DISABLED
                    )
                } else {
                    // Create new admin with default values if not found
                    AdminUser(
                        id = adminId,
                        name = "مدیر $adminId",
                        phone = if (phoneNumber == "00000000000") null else phoneNumber,
                        userCommunicationType = UserCommunicationType.CALL_SMS, // Default value
                        userPriority = UserPriority.HIGH, // Default value
                        userStatus = if (phoneNumber != "00000000000") UserStatus.ENABLED else UserStatus.DISABLED
                    )
                }
            }

            // Update watchmen users (last 6 numbers)
            val updatedWatchmen = phoneNumbers.drop(4).take(6).mapIndexed { index, phoneNumber ->
                val watchmanId = index + 1

                // Find existing watchman by ID
                val existingWatchman = currentProperties.watchmen.find { it.id == watchmanId }

                // Positions 5–10 become watchman ids 1–6, following the same rules as admins.
                // Existing users whose id is above the range are not in the new list, so the saved
                // JSON holds exactly four admins and six watchmen.
                if (existingWatchman != null) {
                    existingWatchman.copy(
                        phone = if (phoneNumber == "00000000000") null else phoneNumber,
                        userStatus = if (phoneNumber != "00000000000") UserStatus.ENABLED else UserStatus.DISABLED
                    )
                } else {
                    // Create new watchman with default values if not found
                    WatchmanUser(
                        id = watchmanId,
                        name = "مخاطب هشدار $watchmanId",
                        phone = if (phoneNumber == "00000000000") null else phoneNumber,
                        userCommunicationType = UserCommunicationType.CALL_SMS, // Default value
                        userPriority = UserPriority.HIGH, // Default value
                        userStatus = if (phoneNumber != "00000000000") UserStatus.ENABLED else UserStatus.DISABLED
                    )
                }
            }

            // Convert to JSON strings
            val adminsJson = Json.encodeToString(
                kotlinx.serialization.builtins.ListSerializer(AdminUser.serializer()),
                updatedAdmins
            )
            // The user lists are encoded with kotlinx.serialization into string fields of the
            // properties, while the enclosing properties object is serialized with Gson in
            // saveDeviceProperties.
            val watchmenJson = Json.encodeToString(
                kotlinx.serialization.builtins.ListSerializer(WatchmanUser.serializer()),
                updatedWatchmen
            )

            // Update properties
            val updatedProperties = currentProperties.copy(
                lastSync = syncDate, adminsJson = adminsJson, watchmenJson = watchmenJson
            )

            // Saved with validationStatus false, so no wireless-zone activation follows.
            saveDeviceProperties(repository, deviceId, updatedProperties)

        } catch (e: Exception) {
            // Handle error silently
        }
    }

    // Updates and saves the device properties according to the received message type
    internal suspend fun updateDeviceBasedOnMessageType(
        context: Context,
        repository: DeviceRepository,
        deviceId: Int,
        currentProperties: DeviceProperties,
        messageType: DeviceMessageType,
        fullMessage: String,
        deviceName: String
    ) {
        try {
            // Show special System Alert for ALARM_TRIGGER
            if (messageType == DeviceMessageType.ALARM_TRIGGER) {
                // The message is turned back into Persian for display. The early return means an
                // alarm never changes lastSync or any stored state.
                showDeviceNotification(
                    context,
                    deviceName,
                    messageType,
                    deviceId,
                    currentProperties.pin,
                    currentProperties.simCardNumber,
                    currentProperties.selectedSimSlot,
                    latinAndPersian.engToPersian(fullMessage)
                )
                // Don't update any properties for ALARM_TRIGGER, just show notification
                return
            }

            // Each branch yields a full DeviceProperties copy. Every branch, including the
            // unchanged one, is then saved below.
            val updatedProperties = when (messageType) {
                // Text-reported status changes store the enum value as a string and clear
                // remoteNumber, since the change did not come from a remote.
                DeviceMessageType.DEVICE_ACTIVATED -> {
                    currentProperties.copy(
                        lastSync = syncDate,
                        remoteNumber = null
                    ).updateDeviceState(
                        "deviceStatus", DeviceStatus.ACTIVE.value.toString()
                    )
                }

                DeviceMessageType.DEVICE_DISABLED -> {
                    currentProperties.copy(
                        lastSync = syncDate,
                        remoteNumber = null
                    ).updateDeviceState(
                        "deviceStatus", DeviceStatus.INACTIVE.value.toString()
                    )
                }

                DeviceMessageType.DEVICE_PARTSET -> {
                    currentProperties.copy(
                        lastSync = syncDate,
                        remoteNumber = null
                    ).updateDeviceState(
                        "deviceStatus", DeviceStatus.HALF_ACTIVE.value.toString()
                    )
                }

                // The Bluetooth variants write literal "1", "0" and "2" and leave both lastSync
                // and remoteNumber as they were.
                DeviceMessageType.DEVICE_ACTIVATED_BT -> {
                    currentProperties.updateDeviceState("deviceStatus", "1")
                }

                DeviceMessageType.DEVICE_DISABLED_BT -> {
                    currentProperties.updateDeviceState("deviceStatus", "0")
                }

                DeviceMessageType.DEVICE_PARTSET_BT -> {
                    currentProperties.updateDeviceState("deviceStatus", "2")
                }

                // Only the sync time changes here. No device-state key is touched.
                DeviceMessageType.SETTINGS_APPLIED -> {
                    currentProperties.copy(
                        lastSync = syncDate
                    )
                }

                // Every source of a relay change (SMS, keyboard, remote, Bluetooth) sets the same
                // key. Relay updates do not touch lastSync.
                DeviceMessageType.RY1_ON,
                DeviceMessageType.RY1_ACTIVATED_BY_KEYBOARD,
                DeviceMessageType.RY1_ACTIVATED_BY_REMOTE,
                DeviceMessageType.RY1_ACTIVATED_BY_BLUETOOTH -> {
                    currentProperties.updateDeviceState("relay1Active", "1")
                }

                DeviceMessageType.RY1_OFF,
                DeviceMessageType.RY1_DEACTIVATED_BY_KEYBOARD,
                DeviceMessageType.RY1_DEACTIVATED_BY_REMOTE,
                DeviceMessageType.RY1_DEACTIVATED_BY_BLUETOOTH -> {
                    currentProperties.updateDeviceState("relay1Active", "0")
                }

                DeviceMessageType.RY2_ON,
                DeviceMessageType.RY2_ACTIVATED_BY_KEYBOARD,
                DeviceMessageType.RY2_ACTIVATED_BY_REMOTE,
                DeviceMessageType.RY2_ACTIVATED_BY_BLUETOOTH -> {
                    currentProperties.updateDeviceState("relay2Active", "1")
                }

                DeviceMessageType.RY2_OFF,
                DeviceMessageType.RY2_DEACTIVATED_BY_KEYBOARD,
                DeviceMessageType.RY2_DEACTIVATED_BY_REMOTE,
                DeviceMessageType.RY2_DEACTIVATED_BY_BLUETOOTH -> {
                    currentProperties.updateDeviceState("relay2Active", "0")
                }

                DeviceMessageType.RY3_ON,
                DeviceMessageType.RY3_ACTIVATED_BY_KEYBOARD,
                DeviceMessageType.RY3_ACTIVATED_BY_REMOTE,
                DeviceMessageType.RY3_ACTIVATED_BY_BLUETOOTH -> {
                    currentProperties.updateDeviceState("relay3Active", "1")
                }

                DeviceMessageType.RY3_OFF,
                DeviceMessageType.RY3_DEACTIVATED_BY_KEYBOARD,
                DeviceMessageType.RY3_DEACTIVATED_BY_REMOTE,
                DeviceMessageType.RY3_DEACTIVATED_BY_BLUETOOTH -> {
                    currentProperties.updateDeviceState("relay3Active", "0")
                }

                DeviceMessageType.DEVICE_ACTIVATED_BY_REMOTE -> {
                    // Every digit in the message is concatenated. Text such as "remote 3" gives 3,
                    // text with no digits gives null, and a digit run too large for Int also gives
                    // null.
                    val remoteId = latinAndPersian.persianToEng(fullMessage).filter { it.isDigit() }
                        .toIntOrNull()

                    currentProperties.copy(
                        lastSync = syncDate,
                        remoteNumber = remoteId
                    ).updateDeviceState(
                        "deviceStatus", DeviceStatus.ACTIVE.value.toString()
                    )
                }

                DeviceMessageType.DEVICE_DISABLED_BY_REMOTE -> {
                    val remoteId = latinAndPersian.persianToEng(fullMessage).filter { it.isDigit() }
                        .toIntOrNull()

                    currentProperties.copy(
                        lastSync = syncDate,
                        remoteNumber = remoteId
                    ).updateDeviceState(
                        "deviceStatus", DeviceStatus.INACTIVE.value.toString()
                    )
                }

                DeviceMessageType.DEVICE_PARTSET_BY_REMOTE -> {
                    val remoteId = latinAndPersian.persianToEng(fullMessage).filter { it.isDigit() }
                        .toIntOrNull()

                    currentProperties.copy(
                        lastSync = syncDate,
                        remoteNumber = remoteId
                    ).updateDeviceState(
                        "deviceStatus", DeviceStatus.HALF_ACTIVE.value.toString()
                    )
                }

                else -> {
                    // Unhandled types fall through unchanged, yet they are still written back by
                    // the save below.
                    currentProperties
                }
            }

            // Default validationStatus false: only updateFullDeviceState asks for zone activation.
            saveDeviceProperties(repository, deviceId, updatedProperties)

        } catch (e: Exception) {
            // Handle error silently
        }
    }

    private suspend fun saveDeviceProperties(
        repository: DeviceRepository,
        deviceId: Int,
        updatedProperties: DeviceProperties,
        validationStatus: Boolean = false
    ) {
        try {
            // Check if UI is currently processing this device
            if (UiSyncPriorityManager.isProcessing(deviceId)) {
                return
            }

            val jsonString = gson.toJson(updatedProperties)

            // Falls back to type 1 when the flow completes without a value or emits null.
            val deviceType = repository.getDeviceType(deviceId).firstOrNull() ?: 1

            val deviceSpecificData = DeviceSpecificData(
                fkDeviceId = deviceId, deviceType = deviceType, properties = jsonString
            )

            val saved =
                repository.upsertDeviceSpecificData(deviceSpecificData, bypassPriorityCheck = false)
            if (saved) {
                if (validationStatus) {
                    // Waits 500 ms after the upsert and before zone activation. This happens only
                    // for saves that asked for validation.
                    delay(500)
                    repository.activateWirelessZonesBasedOnCount(deviceId)
                }
            }
        } catch (e: Exception) {
            // Handle error silently
        }
    }

    internal suspend fun logReceivedSms(
        repository: DeviceRepository,
        deviceId: Int,
        fullMessageLatin: String
    ) {
        try {
            // The log stores the Latin-converted text wrapped in a JSON object, not the raw SMS
            // body.
            val model = DeviceLogDataModel(
                message = fullMessageLatin
            )

            val deviceLog = DeviceLog(
                fkDeviceId = deviceId,
                logType = DeviceLogsTypes.SMS_RECEIVED_LOGS.value,
                logJson = gson.toJson(model)
            )

            // Each received SMS adds one SMS_RECEIVED_LOGS row for the device. Errors here are
            // swallowed, so a failed log never affects the state updates.
            repository.upsertLog(deviceLog)
        } catch (e: Exception) {
            // Handle error silently
        }
    }
}
