/*
 * Posts the app's device notifications. Constructing it registers two channels on Android 8 and
 * later: one for device events received by SMS, and one for send and delivery reports. Each public
 * show method builds a notification for its own channel and passes it to one shared poster that
 * checks the permission first. A preview flag, computed once at construction, turns every step
 * into a no-op when the code runs inside Compose tooling.
 */
package ir.syvavio.antitheft.app.ui.tools

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LocaleSpan
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import ir.syvavio.antitheft.app.MainActivity
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceMessageType
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import java.util.Locale

class DeviceNotificationManager(private val context: Context) {

    /**
     * This is computed before init runs, because property initializers and init blocks execute in
     * declaration order, and init reads this flag.
     */
    private val isPreviewMode: Boolean = isInPreviewMode()

    init {
        if (!isPreviewMode) {
            createNotificationChannels()
        }
    }

    /**
     * Detects a Compose preview or layout renderer by looking for their class names anywhere on
     * the current call stack. Any failure while reading the stack counts as a normal run.
     */
    private fun isInPreviewMode(): Boolean {
        return try {
            val stackTrace = Thread.currentThread().stackTrace
            stackTrace.any { element ->
                element.className.contains("androidx.compose.ui.tooling") ||
                        element.className.contains("layoutlib") ||
                        element.className.contains("ComposeViewAdapter") ||
                        element.className.contains("PreviewActivity")
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun createNotificationChannels() {
        try {
            // Channels exist only from API 26; older versions post notifications without a
            // channel, so nothing is done there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If the notification service is unavailable, the method returns without creating
                // either channel.
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        ?: return

                // کانال پیامک‌های دستگاه‌ها
                val deviceSmsChannel = NotificationChannel(
                    DEVICE_SMS_CHANNEL_ID,
                    "پیامک‌های دستگاه", // همیشه فارسی
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "اعلان‌های مربوط به دریافت پیامک از دستگاه‌ها"
                    enableVibration(true)
                    setShowBadge(true)
                }

                // کانال پیامک‌های ارسالی به دستگاه
                val smsStatusChannel = NotificationChannel(
                    SMS_STATUS_CHANNEL_ID,
                    context.getString(R.string.sendReceiveReport),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = context.getString(R.string.smdSendDeliveryChannelDesc)
                }

                // Registering an existing channel ID again does not create a duplicate, so
                // constructing this class repeatedly still leaves one channel per ID.
                notificationManager.createNotificationChannel(deviceSmsChannel)
                notificationManager.createNotificationChannel(smsStatusChannel)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }
    fun showDeviceSmsNotification(
        deviceName: String,
        messageType: DeviceMessageType?,
        deviceId: Int
    ) {
        if (isPreviewMode) return

        try {
            // Tapping the notification opens MainActivity in a fresh task, with the device ID and
            // a navigation target as extras to route on.
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("deviceId", deviceId)
                putExtra("navigateTo", "deviceDetails")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent
            // and overwrites its extras, so the latest deviceId wins. A mutability flag such as
            // FLAG_IMMUTABLE is mandatory when targeting Android 12 and later.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val actionText = getDeviceMessageTypeText(messageType)

            // The vibration pattern alternates off and on durations in milliseconds: no delay, 500
            // on, 250 off, 500 on.
            val notification = NotificationCompat.Builder(context, DEVICE_SMS_CHANNEL_ID)
                .setSmallIcon(R.drawable.screen_logo)
                .setContentTitle("پیامک از $deviceName")
                .setContentText(actionText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setVibrate(longArrayOf(0, 500, 250, 500))
                .build()

            // Because the ID is fixed, each new device message replaces the previous notification
            // instead of stacking.
            showNotificationIfPermitted(DEVICE_SMS_NOTIFICATION_ID, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showSmsStatusNotification(message: String, phoneNumber: String, deviceName: String) {
        if (isPreviewMode) return

        try {
            val persianFormatter = LatinAndPersian()

            // Rewrites a +98 mobile number to its local form, so "+98912xxxxxxx" becomes
            // "0912xxxxxxx". Any other number passes through unchanged.
            val phoneFa = phoneNumber.let {
                if (it.startsWith("+989")) it.replace("+98", "0") else it
            }

            // Wrapping the text in U+202B and U+202C (right-to-left embedding and pop directional
            // formatting) keeps the Persian message and the parenthesised number in right-to-left
            // order.
            val text = SpannableString(
                "\u202B$message ($phoneFa)\u202C"
            )
            text.setSpan(
                LocaleSpan(Locale("fa")),
                0,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val notification = NotificationCompat.Builder(context, SMS_STATUS_CHANNEL_ID)
                .setContentTitle(context.getString(R.string.sendingSmsToDevice) + " " + persianFormatter.engToPersian(deviceName))
                .setContentText(persianFormatter.engToPersian(text.toString()))
                .setSmallIcon(R.drawable.screen_logo)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()

            // Using the phone number's hash as the ID keeps one status notification per number,
            // with each new report replacing the last one for that number.
            showNotificationIfPermitted(phoneNumber.hashCode(), notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This is the final step for both show methods. On Android 13 and later, posting needs the
     * runtime POST_NOTIFICATIONS permission, and without that grant the notification is dropped
     * silently. Earlier versions post directly.
     */
    private fun showNotificationIfPermitted(notificationId: Int, notification: android.app.Notification) {
        if (isPreviewMode) return

        try {
            val notificationManager = NotificationManagerCompat.from(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }
            notificationManager.notify(notificationId, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a device message type to fixed Persian text. Null, and any type not listed, falls
     * through to a generic system-message label.
     */
    private fun getDeviceMessageTypeText(messageType: DeviceMessageType?): String {
        return when (messageType) {
            DeviceMessageType.DEVICE_ACTIVATED -> "دستگاه فعال شد ✅"
            DeviceMessageType.DEVICE_DISABLED -> "دستگاه غیرفعال شد ❌"
            DeviceMessageType.DEVICE_PARTSET -> "دستگاه نیمه‌فعال شد ⚠️"
            DeviceMessageType.RY1_ON -> "رله ۱ روشن شد 🔌"
            DeviceMessageType.RY1_OFF -> "رله ۱ خاموش شد 🔌"
            DeviceMessageType.RY2_ON -> "رله ۲ روشن شد 🔌"
            DeviceMessageType.RY2_OFF -> "رله ۲ خاموش شد 🔌"
            DeviceMessageType.RY3_ON -> "رله ۳ روشن شد 🔌"
            DeviceMessageType.RY3_OFF -> "رله ۳ خاموش شد 🔌"
            DeviceMessageType.SETTINGS_APPLIED -> "تنظیمات اعمال شد ⚙️"
            DeviceMessageType.SETTINGS_ERROR -> "خطا در تنظیمات ⚠️"
            else -> "پیام سیستم 📱"
        }
    }

    companion object {
        /**
         * The system stores channel IDs on the device, so changing one creates a new channel and
         * leaves the old one in the app's notification settings.
         */
        private const val DEVICE_SMS_CHANNEL_ID = "DEVICE_SMS_CHANNEL"
        private const val DEVICE_SMS_NOTIFICATION_ID = 1001
        private const val SMS_STATUS_CHANNEL_ID = "TirajehSmsNotificationServiceChannel"
    }
}
