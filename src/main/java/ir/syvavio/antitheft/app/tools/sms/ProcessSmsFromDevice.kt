/*
 * Handles one incoming SMS by matching its sender against every stored device's SIM number, then
 * updating and logging each matching device. It opens the database, builds a DeviceRepository, and
 * for each match stamps smsReceiver.syncDate before choosing a handler. The handler depends on the
 * message's shape: the trimmed length, a length after dropping the last character, or a recognized
 * DeviceMessageType. Any exception ends processing and is written to the log file rather than
 * thrown.
 */
package ir.syvavio.antitheft.app.tools.sms

import android.content.Context
import ir.syvavio.antitheft.app.core.model.enums.DeviceMessageType
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import java.util.Date

/**
 * The class is itself a suspending function of a CoroutineScope, so callers can invoke it
 * directly; the scope argument is not used.
 */
internal class ProcessSmsFromDevice(
    private val context: Context,
    private val smsReceiver: SmsReceiver,
    private val sender: String,
    private val fullMessage: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val db = TirajehDatabase.getDatabase(context)
            val repo = DeviceRepository(db.deviceDao(),db.deviceSpecificDataDao(), db.deviceLogsDao(), smsReceiver.latinAndPersian)

            // Only the last ten characters are compared, so "+989121234567" and "09121234567" both
            // reduce to "9121234567" and match.
            val senderLast10 = sender.takeLast(10)
            // If the flow emits nothing, the message is dropped without being logged.
            val allDevices = repo.getAllDevices().firstOrNull() ?: return

            for (device in allDevices) {
                val propertiesJson = repo.getPropertiesWithId(device.id).firstOrNull() ?: continue
                val properties = smsReceiver.gson.fromJson(propertiesJson, DeviceProperties::class.java) ?: continue
                // Every device whose SIM number matches is processed, not just the first.
                if (senderLast10 != properties.simCardNumber.takeLast(10)) continue

                smsReceiver.syncDate = Date()
                // The type is looked up on the message after engToPersian conversion; null means
                // no type matched.
                val type = DeviceMessageType.fromValue(smsReceiver.latinAndPersian.engToPersian(fullMessage))
                // Messages of these fixed lengths carry the full state or the user list; others are typed commands
                if (fullMessage.trim().length == 47 || fullMessage.trim().length == 59) {
                    smsReceiver.updateFullDeviceState(repo, device.id, properties, fullMessage.trim())
                    smsReceiver.logReceivedSms(repo, device.id, fullMessage)
                } else if (fullMessage.trim().dropLast(1).length == 119) {
                    smsReceiver.updateUsersFromRemote(repo, device.id, fullMessage.trim().dropLast(1), properties)
                    smsReceiver.logReceivedSms(repo, device.id, fullMessage)
                } else if (type != null) {
                    smsReceiver.updateDeviceBasedOnMessageType(context, repo, device.id, properties, type, fullMessage, device.name)
                    smsReceiver.logReceivedSms(repo, device.id, fullMessage)
                } else {
                    smsReceiver.logReceivedSms(repo, device.id, fullMessage)
                }
            }
        } catch (e: Exception) {
            // An exception here also skips any devices not yet processed.
            Logger(context).logToFile("processSmsFromDevice Error: ${e.stackTraceToString()}")
        }
    }
}
