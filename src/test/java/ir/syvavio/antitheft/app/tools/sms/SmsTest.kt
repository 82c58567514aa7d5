/*
 * Exercises the app's SMS handling against a real Room database under Robolectric. It covers
 * sending through SmsSender, incoming messages delivered as SMS-received broadcasts, the alarm
 * alert and its notification, and the foreground listener service. The init block wipes the
 * database and grants every permission before the compose rule field is built, and storeDevice
 * then adds the device that the incoming messages claim to come from. Assertions poll the stored
 * properties and the device's logs with waitFor, because the receivers write them asynchronously.
 */
package ir.syvavio.antitheft.app.tools.sms

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import ir.syvavio.antitheft.app.MainActivity
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceLogsTypes
import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.core.model.enums.UserStatus
import ir.syvavio.antitheft.app.database
import ir.syvavio.antitheft.app.forgetDatabase
import ir.syvavio.antitheft.app.grantAllPermissions
import ir.syvavio.antitheft.app.smsReceivedIntent
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.waitFor
import ir.syvavio.antitheft.app.lastSms
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SmsTest {
    /**
     * Runs before the field initializers below, so the rule and storeDevice start on an empty
     * database with all permissions granted.
     */
    init {
        forgetDatabase()
        grantAllPermissions()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A 59-character full state: "1" followed by 58 zeros.
     */
    private val state59 = "1" + "0".repeat(58)
    private val id = storeDevice()

    /** The app is closed before its database, so no query of a still open screen meets a closed one. */
    @After
    fun tearDown() {
        compose.activityRule.scenario.close()
        forgetDatabase()
    }

    private fun properties() = storedProperties(id)

    /**
     * Blocks until the logs flow emits once, giving a snapshot of the logs rather than a live
     * view.
     */
    private fun logs() = runBlocking { database().deviceLogsDao().getDeviceLogs(id).first() }

    private fun receive(sender: String, text: String) = context.sendBroadcast(smsReceivedIntent(sender, text))

    @Test
    fun aSentCommandIsLoggedPendingThenUpdatedByTheDeliveryReport() {
        SmsSender(context, id, "villa").sendSms("+989123456789", "STATUS-1234", 0)
        val sms = lastSms()
        assertEquals("+989123456789" to "STATUS-1234", sms.destinationAddress to sms.text)
        // Sending writes one pending log that carries the command text.
        waitFor { logs().isNotEmpty() }
        assertEquals(DeviceLogsTypes.SMS_PENDING_LOGS.value, logs().single().logType)
        assertTrue(logs().single().logJson.contains("STATUS-1234"))
        // Replays the PendingIntent's saved intent as an ordered broadcast with RESULT_OK, the way
        // the platform reports a sent or delivered SMS.
        fun report(pendingIntent: PendingIntent) = context.sendOrderedBroadcast(
            shadowOf(pendingIntent).savedIntent, null, null, null, Activity.RESULT_OK, null, null
        )
        report(sms.sentIntent)
        report(sms.deliveryIntent)
        // The delivery report updates the same single log row to the delivered type instead of
        // adding a second row.
        waitFor { logs().single().logType == DeviceLogsTypes.SMS_DELIVERED_LOGS.value }
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        // The posted notification's text, read from the standard android.text extra, must contain
        // the msgDelivered string.
        assertTrue(notifications.any { it.extras.getString("android.text").orEmpty().contains(context.getString(R.string.msgDelivered)) })
    }

    @Test
    fun aFullStateFromTheDevicesNumberIsStoredAndLogged() {
        // The state arrives in Persian digits and is expected to be stored as the Latin-digit
        // state59, so the receiver has to convert the digits before storing.
        receive("+989123456789", "۱" + "۰".repeat(58))
        waitFor { properties().fullDeviceState == state59 }
        assertEquals(DeviceStatus.ACTIVE, properties().deviceStatus)
        // Receiving a full state also stamps lastSync.
        assertNotNull(properties().lastSync)
        waitFor { logs().isNotEmpty() }
        assertEquals(DeviceLogsTypes.SMS_RECEIVED_LOGS.value, logs().single().logType)
    }

    @Test
    fun aMessageFromAnUnknownNumberChangesNothing() {
        // The sender is not the device's number, so this message must be ignored.
        receive("+989120000000", state59)
        // The known sender's PARTSET message serves as the marker the test waits for.
        receive("+989123456789", "device is PARTSET")
        waitFor { properties().deviceStatus == DeviceStatus.HALF_ACTIVE }
        // Only the known sender's message is logged.
        assertEquals(1, logs().size)
        // The unknown sender's state must not have been stored.
        assertNull(properties().fullDeviceState?.takeIf { it.startsWith("1") })
    }

    @Test
    fun aPartsetByRemoteStoresTheRemoteNumber() {
        // The number after "by remote" is stored as remoteNumber.
        receive("+989123456789", "device is PARTSET by remote 3")
        waitFor { properties().deviceStatus == DeviceStatus.HALF_ACTIVE }
        assertEquals(3, properties().remoteNumber)
    }

    @Test
    fun theUserListFillsAdminsAndWatchmen() {
        // Ten numbers in all: one real number, eight all-zero fillers and a last real number. They
        // are joined with "-" and closed with "*".
        val numbers = listOf("09121111111") + List(8) { "00000000000" } + listOf("09126666666")
        // The sender is given in local 0-prefixed form here and is still matched to the device.
        receive("09123456789", numbers.joinToString("-") + "*")
        waitFor { properties().adminsJson != null }
        assertEquals("09121111111" to UserStatus.ENABLED, properties().admins[0].phone to properties().admins[0].userStatus)
        // An all-zero entry is stored with a null phone and a disabled status.
        assertEquals(null to UserStatus.DISABLED, properties().admins[1].phone to properties().admins[1].userStatus)
        // Admins take list positions 0 to 3 and watchmen take 4 to 9, so the tenth number lands in
        // watchmen[5].
        assertEquals("09126666666", properties().watchmen[5].phone)
    }

    @Test
    fun anAlarmWithoutOverlayPermissionPostsANotificationThatOpensTheDevice() {
        // No overlay permission is granted in this test, so the alarm must fall back to a
        // notification.
        receive("+989123456789", "zone alarm 2")
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        waitFor { manager.allNotifications.isNotEmpty() }
        val opened = shadowOf(manager.allNotifications.single().contentIntent).savedIntent
        // The notification's content intent carries navigateTo and deviceId. The -1 default makes
        // the check fail if deviceId is missing.
        assertEquals("deviceDetails" to id, opened.getStringExtra("navigateTo") to opened.getIntExtra("deviceId", -1))
    }

    @Test
    fun anAlarmWithOverlayPermissionShowsTheAlertWhoseDisableSendsOff() {
        // Allows drawing overlays, so the alarm shows its alert screen instead of only a
        // notification.
        ShadowSettings.setCanDrawOverlays(true)
        receive("+989123456789", "zone alarm 2")
        compose.waitUntil(10_000) {
            runCatching { compose.onNodeWithText(context.getString(R.string.disableAntiTheft)).assertExists() }.isSuccess
        }
        compose.onNodeWithText(context.getString(R.string.disableAntiTheft)).performClick()
        // The alert's disable button sends OFF with the PIN to the device.
        assertEquals("+989123456789" to "OFF-1234", lastSms().destinationAddress to lastSms().text)
        // The OFF command is logged as well.
        waitFor { logs().any { it.logJson.contains("OFF-1234") } }
    }

    @Test
    fun theListenerServiceRunsInTheForegroundUntilExit() {
        // create() runs the service's onCreate, which must already start the service in the
        // foreground.
        val controller = Robolectric.buildService(SmsListenerService::class.java).create()
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        // An intent with the EXIT_SERVICE action makes the service stop itself.
        controller.get().onStartCommand(Intent("EXIT_SERVICE").setClass(context, SmsListenerService::class.java), 0, 1)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }
}
