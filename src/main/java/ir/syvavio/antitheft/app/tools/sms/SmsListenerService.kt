/*
 * Runs a foreground service that keeps a low-importance notification with an exit action while it
 * is alive. On Android 13 and later, onCreate first checks the notification permission and stops
 * itself if it is missing. It then creates the channel and promotes itself to foreground with the
 * notification from getNotification. The notification's exit button sends EXIT_ID back through
 * onStartCommand, which stops the service, while any other start keeps it sticky. Toasts announce
 * start and stop.
 */
package ir.syvavio.antitheft.app.tools.sms

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.tools.ToastMaker

class SmsListenerService : Service() {
    companion object {
        private const val CHANNEL_ID = "TirajehSmsListenerServiceChannel"
        private const val NOTIFICATION_ID = 1
        private const val EXIT_ID = "EXIT_SERVICE"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        //permissions
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                // Returning before startForeground means no notification is posted, and the
                // resulting onDestroy still shows the stop toast.
                stopSelf()
                return
            }
        }

        createNotificationChannel()
        startForeground(NOTIFICATION_ID, getNotification(getString(R.string.service_is_running)))
        ToastMaker.show(this, getString(R.string.sms_listener_service_started))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            EXIT_ID -> {
                stopSelf()
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent that the when above ignores.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()

        ToastMaker.show(this, getString(R.string.serviceStopMsg))
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26, and on older versions NotificationCompat
        // ignores the channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val serviceChannel = android.app.NotificationChannel(
                CHANNEL_ID,
                getString(R.string.smsServiceName),
                android.app.NotificationManager.IMPORTANCE_LOW
            )

            serviceChannel.description = getString(R.string.smsServiceDesc)

            val manager =
                getSystemService(android.app.NotificationManager::class.java)

            manager?.createNotificationChannel(serviceChannel)
        }
    }

    private fun getNotification(text: String): Notification {
        val intent = Intent(this, SmsListenerService::class.java).apply {
            action = EXIT_ID
        }

        // Request code 0 with FLAG_IMMUTABLE gives a fixed PendingIntent that re-delivers EXIT_ID
        // to this service.
        val pendingIntent = PendingIntent.getService(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.serviceNotificationTitle))
            .setContentText(text)
            .setSmallIcon(R.drawable.screen_logo)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .addAction(R.drawable.ic_exit_icon, getString(R.string.exit), pendingIntent)
            .build()
    }
}
