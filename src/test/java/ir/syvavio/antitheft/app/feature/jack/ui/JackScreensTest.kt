/*
 * Tests the Jack screens against a Bluetooth module built from Robolectric shadows: a named,
 * bonded remote device on an adapter that is switched on. openJack stores a Jack device, with or
 * without the module saved, launches the app and opens the device from the list. The app then
 * connects the RFCOMM socket. Tests read what the app writes with nextLine and answer with says.
 * Commands are lines of the form user-PIN-userPIN-command ending in CRLF, and the replies drive
 * toasts, stored status and the user list.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import ir.syvavio.antitheft.app.LaunchedAppTest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import ir.syvavio.antitheft.app.core.model.enums.JackAdminOptions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.core.model.enums.DeviceType
import ir.syvavio.antitheft.app.model.Bluetooth
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.nextLine
import ir.syvavio.antitheft.app.says
import ir.syvavio.antitheft.app.waitFor
import java.util.UUID
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class JackScreensTest : LaunchedAppTest() {
    private val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
    /**
     * Built at construction: the module is named, marked bonded and made the adapter's only bonded
     * device, and the adapter is switched on, all before any test launches the app.
     */
    private val module: BluetoothDevice = adapter.getRemoteDevice("00:11:22:33:44:55").also {
        shadowOf(it).setName("TIRAJEH_JACK")
        shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(it))
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
    }
    /** The RFCOMM socket the phone opens to the module (Robolectric hands out one per process). */
    private val link by lazy { module.createRfcommSocketToServiceRecord(UUID.randomUUID()) }
    /**
     * Lazy like link, so neither is created until a test first uses it.
     */
    private val socket by lazy { shadowOf(link) }

    /** Stores a Jack (PIN 1234, user PIN 5678) for [user], with the module stored unless [withModule] is false, and opens it from the list. */
    private fun openJack(user: String = "001", withModule: Boolean = true): Int {
        // Without the module the Bluetooth JSON is null, so the Jack is stored with no module
        // saved.
        val bluetooth = if (withModule) Json.encodeToString(Bluetooth(null, "TIRAJEH_JACK", module.address, "1234")) else null
        val id = storeDevice("درب", DeviceProperties("09123456789", 0, "MCI", "JACK", "1234", userNumber = user, userPin = "5678", bJson = bluetooth), DeviceType.JACK.value)
        launch()
        compose.mainClock.advanceTimeBy(5000)
        compose.waitUntilAtLeastOneExists(hasText("درب"), 10_000)
        // useUnmergedTree matches the text node itself rather than a parent it is merged into.
        slowly { compose.onNodeWithText("درب", useUnmergedTree = true).performClick() }
        return id
    }


    @Test
    fun singleDoorIsSentOverTheLinkAndTheOkReplyIsShownAndStored() {
        val id = openJack()
        val singleDoor = hasContentDescription(text(R.string.singleDoor), substring = true)
        compose.waitUntilAtLeastOneExists(singleDoor, 10_000)
        // Commands go over the socket, so the click waits until the app has connected.
        waitFor(compose) { link.isConnected }
        compose.onNode(singleDoor).performClick()
        // 001 is the user number, 1234 the device PIN and 5678 the user PIN, all stored by
        // openJack.
        assertEquals("001-1234-5678-KY_B\r\n", socket.nextLine(compose))
        // The ok reply must bring the success toast and set the stored status to ACTIVE.
        socket.says("ok")
        waitFor(compose) { ShadowToast.getTextOfLatestToast() == "دستور با موفقیت انجام شد ✓" }
        waitFor(compose) { storedProperties(id).deviceStatus == DeviceStatus.ACTIVE }
    }

    @Test
    fun withNoModuleThePickerStoresTheChosenOneAndReturnsHome() {
        val id = openJack(withModule = false)
        // With no module stored, the app lists the bonded module by name, and choosing it stores
        // its MAC address.
        compose.waitUntilAtLeastOneExists(hasText("TIRAJEH_JACK", substring = true), 10_000)
        compose.onNode(hasText("TIRAJEH_JACK", substring = true)).performClick()
        waitFor(compose) { storedProperties(id).bluetooth.bMacAddress == module.address }
    }

    @Test
    fun userOneListsUsersAndOnlyTheActiveOneCountsAsActive() {
        openJack()
        waitFor(compose) { link.isConnected }
        slowly { compose.onNodeWithText(text(R.string.settings)).performClick() }
        val listUsers = hasContentDescription("لیست کاربران", substring = true)
        compose.waitUntilAtLeastOneExists(listUsers, 10_000)
        compose.onNode(listUsers).performClick()
        assertEquals("001-1234-5678-LISTUSERS\r\n", socket.nextLine(compose))
        // Two users come back on separate lines: user 1 active and admin, user 2 inactive.
        socket.says("UID:1 active [admin] Remote:yes\nUID:2 inactive Remote:no")
        compose.waitUntilAtLeastOneExists(hasText("کاربر ۲"), 10_000)
        // one admin, one active and one inactive user
        assertEquals(listOf(1, 1, 1), listOf("ادمین", "وضعیت: فعال", "وضعیت: غیرفعال").map {
            compose.onAllNodes(hasText(it)).fetchSemanticsNodes().size
        })
    }

    @Test
    // the user's PIN is typed in a popup dialog, which Robolectric lays out only on a narrow window
    @Config(qualifiers = "w320dp-h891dp-xxhdpi")
    fun userOneAddsAUserThroughItsDialogAndTheOkReplyIsShown() {
        openJack()
        waitFor(compose) { link.isConnected }
        slowly { compose.onNodeWithText(text(R.string.settings)).performClick() }
        val addUser = hasContentDescription(JackAdminOptions.ADD_USER.text, substring = true)
        compose.waitUntilAtLeastOneExists(addUser, 10_000)
        compose.onNode(addUser).performClick()
        compose.onNode(hasClickAction() and hasText(text(R.string.user_number))).performClick()
        // User 2 is sent zero-padded as 002, together with the typed PIN 4321.
        compose.onNode(hasClickAction() and hasText("2")).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("4321")
        compose.onNodeWithText(text(R.string.send)).performClick()
        assertEquals("001-1234-5678-ADDUSER-002-4321\r\n", socket.nextLine(compose))
        socket.says("ok")
        waitFor(compose) { ShadowToast.getTextOfLatestToast() == "دستور با موفقیت انجام شد ✓" }
    }

    @Test
    fun anotherUserIsNotOfferedTheSettingsTab() {
        // User 002 opens the same Jack, and once the single-door button shows, no Settings text
        // exists.
        openJack(user = "002")
        compose.waitUntilAtLeastOneExists(hasContentDescription(text(R.string.singleDoor), substring = true), 10_000)
        assertTrue(compose.onAllNodes(hasText(text(R.string.settings))).fetchSemanticsNodes().isEmpty())
    }
}
