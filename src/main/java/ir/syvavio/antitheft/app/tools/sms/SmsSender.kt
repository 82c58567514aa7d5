/*
 * Sends an SMS through a chosen SIM and follows it with two broadcast receivers that this instance
 * registers when it is created. sendSms attaches the recipient number to a "sent" and a
 * "delivered" PendingIntent and hands them to SmsManager. It then inserts a pending device log and
 * keeps that row id in smsLogId. The sent receiver shows a status notification. The delivered
 * receiver also rewrites that log row with a final type. cleanup must be called once the sender is
 * no longer needed, because the receivers stay registered on the context until then.
 */
package ir.syvavio.antitheft.app.tools.sms

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE
import android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE
import android.telephony.SmsManager.RESULT_ERROR_NULL_PDU
import android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF
import android.telephony.SubscriptionManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceLogsTypes
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceLogDataModel
import ir.syvavio.antitheft.app.tools.SharedPrefs
import ir.syvavio.antitheft.app.tools.logging.Logger
import ir.syvavio.antitheft.app.ui.tools.DeviceNotificationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One instance belongs to one device: deviceId goes into every log row and into the action names,
 * and deviceName labels each notification. Both callbacks run inside the receivers' onReceive, and
 * only on a RESULT_OK report.
 */
class SmsSender(
    private val context: Context,
    private val deviceId: Int,
    private val deviceName: String,
    private val showAsToast: Boolean = false,
    private val onSmsSent: (() -> Unit)? = null,
    private val onSmsDelivered: (() -> Unit)? = null
) {

    companion object {
        /**
         * Key for the recipient number carried by both broadcasts; a broadcast without it is
         * dropped before any notification or log update.
         */
        private const val EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"
    }

    private val database = TirajehDatabase.getDatabase(context)
    private val repository = DeviceRepository(database.deviceDao(), database.deviceSpecificDataDao(), database.deviceLogsDao())
    /**
     * serializeNulls makes null fields of DeviceLogDataModel appear in logJson as explicit JSON
     * nulls instead of being left out.
     */
    private val gson: Gson = GsonBuilder().serializeNulls().create()
    /**
     * Shared by both receivers, so sent and delivered statuses go through the same
     * showSmsStatusNotification call.
     */
    private val notificationManager = DeviceNotificationManager(context)

    // جلوگیری از ثبت دوباره‌ی ریسیورها
    private var receiversRegistered = false

    /**
     * Gives each instance its own action strings, so one sender's receivers do not react to
     * another sender's reports; for example, deviceId 7 created at millis 1000 listens for
     * "SMS_SENT_7_1000".
     */
    private val instanceId = "${deviceId}_${System.currentTimeMillis()}"
    private val ACTION_SMS_SENT = "SMS_SENT_$instanceId"
    private val ACTION_SMS_DELIVERED = "SMS_DELIVERED_$instanceId"

    /**
     * Row id of the latest pending log, where 0 means no row. Only one id is kept, so a second
     * sendSms before delivery replaces the first id.
     */
    private var smsLogId by mutableIntStateOf(0)

    /**
     * Turns the radio's send result into a readable message and notification; it does not touch
     * the database.
     */
    private val sentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER) ?: return
            handleSentResult(this.resultCode, context, phoneNumber)
        }

        private fun handleSentResult(resultCode: Int, context: Context, phoneNumber: String) {
            val message = when (resultCode) {
                RESULT_OK -> {
                    onSmsSent?.invoke()
                    context.getString(R.string.msgSentSuccess)
                }
                RESULT_ERROR_GENERIC_FAILURE -> context.getString(R.string.genericFailure)
                RESULT_ERROR_RADIO_OFF -> context.getString(R.string.radioIsOff)
                RESULT_ERROR_NO_SERVICE -> context.getString(R.string.noService)
                RESULT_ERROR_NULL_PDU -> context.getString(R.string.emptyPDU)
                else -> context.getString(R.string.unknownError)
            }
            notificationManager.showSmsStatusNotification(message, phoneNumber, deviceName)
        }
    }

    private val deliveredReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER) ?: return
            handleDeliveredResult(this.resultCode, context, phoneNumber)
        }

        private fun handleDeliveredResult(resultCode: Int, context: Context, phoneNumber: String) {
            // RESULT_OK marks the log delivered, RESULT_CANCELED leaves it as merely sent, and any
            // other code keeps it pending.
            val deviceLogType = when (resultCode) {
                RESULT_OK -> DeviceLogsTypes.SMS_DELIVERED_LOGS.value
                RESULT_CANCELED -> DeviceLogsTypes.SMS_SENT_LOGS.value
                else -> DeviceLogsTypes.SMS_PENDING_LOGS.value
            }
            // The update runs only when the insert from sendSms has already stored an id.
            // Resetting to 0 stops a later report from rewriting the same row.
            CoroutineScope(Dispatchers.IO).launch {
                if (smsLogId > 0) {
                    repository.updateDeviceLog(smsLogId, deviceLogType)
                    smsLogId = 0
                }
            }
            val message = when (resultCode) {
                RESULT_OK -> {
                    onSmsDelivered?.invoke()
                    context.getString(R.string.msgDelivered)
                }
                RESULT_CANCELED -> context.getString(R.string.msgDeliveryFailed)
                else -> context.getString(R.string.deliveryError)
            }
            notificationManager.showSmsStatusNotification(message, phoneNumber, deviceName)
        }
    }

    init {
        registerReceivers()
    }

    /**
     * Repeated calls do nothing, because of the flag. If registration throws, the flag stays false
     * so sendSms tries again.
     */
    private fun registerReceivers() {
        if (receiversRegistered) return

        try {
            val sentIntentFilter = IntentFilter(ACTION_SMS_SENT)
            val deliveryIntentFilter = IntentFilter(ACTION_SMS_DELIVERED)
            // From Android 13 the receivers are registered as not exported, and the intents are
            // also limited to this package with setPackage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(sentReceiver, sentIntentFilter, Context.RECEIVER_NOT_EXPORTED)
                context.registerReceiver(deliveredReceiver, deliveryIntentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(sentReceiver, sentIntentFilter)
                context.registerReceiver(deliveredReceiver, deliveryIntentFilter)
            }
            receiversRegistered = true
        } catch (e: Exception) {
            Logger(context).logToFile("Error registering receivers: ${e.stackTraceToString()}")
        }
    }

    /**
     * متد اصلی برای ارسال پیامک.
     */
    @Suppress("DEPRECATION")
    fun sendSms(phoneNumber: String?, message: String, sendingSim: Int = 0) {
        // Without the device's SIM number there is no recipient, so nothing is sent.
        if (phoneNumber == null) return
        try {
            if (!receiversRegistered) registerReceivers()

            SharedPrefs.setString("LAST_SENT_PHONE_NUMBER", phoneNumber, context)

            // The request code is the hash of number plus action. Sends to different numbers get
            // separate PendingIntents, while a repeat send to the same number reuses one, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            val sentPI = PendingIntent.getBroadcast(
                context, (phoneNumber + ACTION_SMS_SENT).hashCode(),
                Intent(ACTION_SMS_SENT).setPackage(context.packageName).putExtra(EXTRA_PHONE_NUMBER, phoneNumber),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val deliveredPI = PendingIntent.getBroadcast(
                context, (phoneNumber + ACTION_SMS_DELIVERED).hashCode(),
                Intent(ACTION_SMS_DELIVERED).setPackage(context.packageName).putExtra(EXTRA_PHONE_NUMBER, phoneNumber),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // sendingSim is an index into the active subscription list. With two SIMs, 1 picks the
            // second, while 2 falls back to the default SmsManager. If the subscription lookup
            // throws, for example without phone-state permission, the default manager is used as
            // well.
            val smsManager = try {
                val subscriptionManager = (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager)
                val subscriptions = subscriptionManager?.activeSubscriptionInfoList
                if (!subscriptions.isNullOrEmpty() && sendingSim < subscriptions.size) {
                    val subscription = subscriptions[sendingSim]
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        // From Android 12 the per-subscription manager comes from
                        // createForSubscriptionId. getSmsManagerForSubscriptionId is deprecated
                        // there, hence the suppression on sendSms.
                        context.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(subscription.subscriptionId)
                    else
                        SmsManager.getSmsManagerForSubscriptionId(subscription.subscriptionId)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        context.getSystemService(SmsManager::class.java)
                    else
                        SmsManager.getDefault()
                }
            } catch (_: Exception) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    context.getSystemService(SmsManager::class.java)
                else
                    SmsManager.getDefault()
            }

            // Sends the text as a single part; its outcome arrives later only through sentPI and
            // deliveredPI.
            smsManager!!.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI)

            // The log insert runs after sendTextMessage returns without throwing. The returned row
            // id becomes smsLogId for the delivered receiver.
            CoroutineScope(Dispatchers.IO).launch {
                smsLogId = repository.upsertLog(
                    DeviceLog(
                        fkDeviceId = deviceId,
                        logType = DeviceLogsTypes.SMS_PENDING_LOGS.value,
                        logJson = gson.toJson(DeviceLogDataModel(message = message))
                    )
                ).toInt()
            }
        } catch (e: Exception) {
            // After logging the stack trace, the exception is rethrown, so the caller still sees
            // the failure.
            Logger(context).logToFile("Error sending SMS: ${e.stackTraceToString()}")
            throw e
        }
    }

    private fun unregisterReceivers() {
        if (!receiversRegistered) return
        try {
            context.unregisterReceiver(sentReceiver)
            context.unregisterReceiver(deliveredReceiver)
            receiversRegistered = false
        } catch (e: IllegalArgumentException) {
            receiversRegistered = false
        } catch (e: Exception) {
            Logger(context).logToFile("Error unregistering receivers: ${e.stackTraceToString()}")
        }
    }

    /**
     * Also drops the pending log id, so a delivery report arriving afterwards no longer updates
     * any row.
     */
    fun cleanup() {
        unregisterReceivers()
        smsLogId = 0
    }

    /**
     * Runs cleanup if the receivers are still marked as registered, and swallows any Throwable it
     * raises.
     */
    protected fun finalize() {
        try {
            if (receiversRegistered)
                cleanup()
        } catch (_: Throwable) {
        }
    }
}
