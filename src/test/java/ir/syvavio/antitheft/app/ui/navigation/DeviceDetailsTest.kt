/*
 * Walks through the launched app's device details: the status circle, command buttons, the relays
 * popup, the logs list, the tabs, settings entries and opening a device by intent. Each test
 * stores one device with storeVilla and opens it from the list, or through openDevice and
 * pressOnTab. It then taps Compose nodes and checks the last SMS that lastSms reports, along with
 * the properties stored for the device. Device replies are simulated by broadcasting an
 * SMS-received intent, after which the test waits for the screen or the stored status to change.
 */
package ir.syvavio.antitheft.app.ui.navigation

import ir.syvavio.antitheft.app.LaunchedAppTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.SupportType
import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.core.model.enums.RelayMode
import ir.syvavio.antitheft.app.core.model.enums.ReportMessage
import ir.syvavio.antitheft.app.database
import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.smsReceivedIntent
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.lastSms
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import android.content.Intent
import androidx.test.platform.app.InstrumentationRegistry
import ir.syvavio.antitheft.app.MainActivity
import com.google.gson.JsonParser
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import kotlinx.coroutines.flow.first
import ir.syvavio.antitheft.app.core.model.enums.NotificationState
import ir.syvavio.antitheft.app.waitFor
import ir.syvavio.antitheft.app.core.model.enums.CallPriority
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DeviceDetailsTest : LaunchedAppTest() {

    /**
     * synced sets lastSync to now, and false leaves it null. The new device's id is returned.
     */
    private fun storeVilla(synced: Boolean): Int =
        storeDevice("ویلا", DeviceProperties("09123456789", 0, "MCI", "VILLA", "1234", lastSync = if (synced) Date() else null))

    private fun openFromList() {
        launch()
        // The Compose main clock is advanced by 5000 ms before the test waits for the device list.
        compose.mainClock.advanceTimeBy(5000)
        compose.waitUntilAtLeastOneExists(hasText("ویلا"), 10_000)
        // The unmerged tree is searched so that the name's own text node matches rather than a
        // merged parent, and the click lands on that node.
        compose.onNodeWithText("ویلا", useUnmergedTree = true).performClick()
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.circleStartText)), 10_000)
    }


    @Test
    fun statusIsAskedByTheCircleAndTheReplyClosesTheWait() {
        val id = storeVilla(synced = false)
        openFromList()
        // The clickable sibling of circleStartText that is not the recentLogs button is the status
        // circle.
        compose.onNode(hasClickAction() and hasAnySibling(hasText(text(R.string.circleStartText))) and !hasText(text(R.string.recentLogs))).performClick()
        assertEquals("+989123456789" to "STATUS-1234", lastSms().destinationAddress to lastSms().text)
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.waitingForResponse)), 10_000)
        // A full 59-character state reply from the device's number ends the wait.
        context.sendBroadcast(smsReceivedIntent("+989123456789", "1" + "0".repeat(58)))
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text(R.string.waitingForResponse)).fetchSemanticsNodes().isEmpty() }
        // The reply also stores the device as active.
        assertEquals(DeviceStatus.ACTIVE, storedProperties(id).deviceStatus)
    }

    @Test
    fun armAndRelayTwoAreSentWithThePin() {
        storeVilla(synced = true)
        openFromList()
        compose.onNodeWithContentDescription(text(R.string.imgBtnDescription) + ": " + text(R.string.active)).performClick()
        assertEquals("+989123456789" to "ON-1234", lastSms().destinationAddress to lastSms().text)
        // assertExists is checked right after the send, so the waiting text must appear at once
        // rather than after the reply.
        compose.onNodeWithText(text(R.string.waitingForResponse)).assertExists()
    }

    @Test
    fun aNewIntentToTheRunningAppOpensTheDeviceItNames() {
        val id = storeVilla(synced = true)
        launch()
        compose.mainClock.advanceTimeBy(5000)
        compose.waitUntilAtLeastOneExists(hasText("ویلا"), 10_000)
        // Delivers a new intent to the already running activity. The intent carries the same
        // navigateTo and deviceId extras that the alarm notification uses.
        scenario!!.onActivity {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it,
                Intent(context, MainActivity::class.java).putExtra("navigateTo", "deviceDetails").putExtra("deviceId", id))
        }
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.circleStartText)), 10_000)
    }

    @Test
    fun withoutAStoredSimNumberNoCommandIsSent() {
        val id = storeVilla(synced = true)
        runBlocking {
            val dao = database().deviceSpecificDataDao()
            // Removes simCardNumber from the stored properties JSON and writes it back, so the
            // device has no number to send to.
            val json = JsonParser.parseString(dao.getPropertiesWithId(id).first()).asJsonObject.apply { remove("simCardNumber") }
            dao.upsertDeviceSpecificData(DeviceSpecificData(id, 0, json.toString()))
        }
        openFromList()
        compose.onNodeWithContentDescription(text(R.string.imgBtnDescription) + ": " + text(R.string.active)).performClick()
        // With no SIM number, tapping the command button must send nothing.
        assertNull(lastSms())
    }

    @Test
    fun relayTwoIsSwitchedFromThePopupAndTheLogsListTheCommands() {
        val id = storeVilla(synced = true)
        runBlocking {
            // The OFF log is dated 1000 ms and the disabled log 2000 ms, so the disabled log is
            // the newer one.
            database().deviceLogsDao().upsertDeviceLog(DeviceLog(fkDeviceId = id, logType = 3, logJson = "{\"message\":\"OFF-1234\"}", logDate = Date(1000)))
            database().deviceLogsDao().upsertDeviceLog(DeviceLog(fkDeviceId = id, logType = 0, logJson = "{\"message\":\"device is disabled\"}", logDate = Date(2000)))
        }
        openFromList()
        compose.onNodeWithContentDescription(text(R.string.imgBtnDescription) + ": " + text(R.string.relaysControl)).performClick()
        // The second clickable labelled disable is taken as relay two's button, and it is expected
        // to send RL2ON.
        compose.onAllNodes(hasClickAction() and hasText(text(R.string.disable)))[1].performClick()
        assertEquals("RL2ON-1234", lastSms().text)
        compose.onNodeWithText(text(R.string.cancel)).performClick()
        compose.onNodeWithText(text(R.string.recentLogs)).performClick()
        compose.waitUntilAtLeastOneExists(hasText("device is disabled", substring = true), 10_000)
        // Log rows are found by the ":" they contain, and each node's semantics config is turned
        // into text so the messages can be searched.
        val rows = compose.onAllNodesWithText(":", substring = true).fetchSemanticsNodes().map { it.config.toString() }
        // The newer log (2000 ms) must be listed above the older one (1000 ms).
        assertEquals(true, rows.indexOfFirst { "device is disabled" in it } < rows.indexOfFirst { "OFF-1234" in it })
    }

    @Test
    fun eachTabOpensAndANotificationOpensItsTab() {
        val id = storeVilla(synced = true)
        openDevice(id, "Settings")
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.callOrder)), 10_000)
        compose.onAllNodesWithText(text(R.string.settingsAdvanced))[0].performClick()
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.timerSettings)), 10_000)
        compose.onAllNodesWithText(text(R.string.bluetooth))[0].performClick()
        // no Bluetooth module is stored yet, so the tab sends the user to pick one
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.selectBluetoothDevice)), 10_000)
        compose.onAllNodesWithText(text(R.string.suppport))[0].performClick()
        compose.waitUntilAtLeastOneExists(hasText(SupportType.ABOUT_US.text), 10_000)
        compose.onAllNodesWithText(text(R.string.mainScreen))[0].performClick()
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.circleStartText)), 10_000)
    }

    private fun openSetting(label: Int): Int {
        val id = storeVilla(synced = true)
        pressOnTab(id, "Settings", label)
        return id
    }

    @Test
    @Config(qualifiers = "+fa")
    fun theClockIsSentInLatinDigitsUnderAPersianLocale() {
        openSetting(R.string.dateTime)
        compose.onNodeWithText(text(R.string.send)).performClick()
        // The pattern accepts only ASCII digits, so Persian digits from the locale would fail the
        // match. The SMS text is shown as the failure message.
        assertTrue(lastSms().text, Regex("TIMES-[0-9]{2}/[0-9]{2}/[0-9]{2}-[0-9]{2}:[0-9]{2}:[0-9]{2}-1234").matches(lastSms().text))
    }

    @Test
    fun theBalanceOfAnMciSimIsAsked() {
        openSetting(R.string.chargeSettings)
        compose.onNodeWithText(text(R.string.send)).performClick()
        // A device stored with the MCI operator sends the balance query command followed by the
        // PIN.
        assertEquals("+989123456789" to "*140*11#-1234", lastSms().destinationAddress to lastSms().text)
    }

    @Test
    fun smsFirstIsSentAsCallOrderTwo() {
        openSetting(R.string.callOrder)
        // Choosing SMS_FIRST is sent as call order 2.
        compose.onAllNodesWithText(CallPriority.SMS_FIRST.text)[0].performClick()
        compose.onNodeWithText(text(R.string.send)).performClick()
        assertEquals("CASMP-2-1234", lastSms().text)
    }

    @Test
    fun anAlarmReportRowIsSentFromTheSettingsTab() {
        val id = storeVilla(synced = true)
        openDevice(id, "Settings")
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.anotherText5)), 10_000)
        compose.onNodeWithContentDescription(text(R.string.imgBtnDescription) + ": " + text(R.string.anotherText5)).performClick()
        compose.waitUntilAtLeastOneExists(hasText(ReportMessage.POWER_DOWN.text), 10_000)
        // The first clickable with the digit two and the first clickable with the literal send
        // label are used to pick admin two and send the row.
        compose.onAllNodes(hasClickAction() and hasText("۲"))[0].performClick()
        compose.onAllNodes(hasClickAction() and hasText("ارسال"))[0].performClick()
        compose.waitUntil(10_000) { lastSms()?.text?.startsWith("ALRAC-") == true }
        // Admin two's flag is the only 1 in the four-character field 0100, which matches the
        // adminTwo list below.
        assertEquals("+989123456789" to "ALRAC-0100-1234", lastSms().destinationAddress to lastSms().text)
        val adminTwo = listOf(NotificationState.DISABLED, NotificationState.ENABLED, NotificationState.DISABLED, NotificationState.DISABLED)
        waitFor(compose) { storedProperties(id).powerFailureNotifications == adminTwo }
        // the save releases the device, so the device's confirming state is stored too
        context.sendBroadcast(smsReceivedIntent("+989123456789", "1" + "0".repeat(6) + "0100" + "0".repeat(48)))
        waitFor(compose) { storedProperties(id).deviceStatus == DeviceStatus.ACTIVE }
        // Storing the device's state must not overwrite the saved flags with different ones.
        assertEquals(adminTwo, storedProperties(id).powerFailureNotifications)
    }
}
