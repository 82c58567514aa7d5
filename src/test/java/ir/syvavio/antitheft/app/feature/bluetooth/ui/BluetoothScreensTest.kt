/*
 * Compose tests of a device's Bluetooth tab and its module picker, run on Robolectric's Bluetooth
 * shadows. Field initializers run after LaunchedAppTest has set up the database and permissions.
 * They register one bonded module and turn the adapter on, so every test starts from that state.
 * Commands the phone writes are read from the shared RFCOMM socket shadow with nextLine, and
 * module replies are injected with says. Each outcome is then checked in the device properties
 * stored in the database.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import ir.syvavio.antitheft.app.LaunchedAppTest
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.core.model.enums.RelayState
import ir.syvavio.antitheft.app.model.Bluetooth
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.nextLine
import ir.syvavio.antitheft.app.says
import ir.syvavio.antitheft.app.waitFor
import java.util.Date
import java.util.UUID
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class BluetoothScreensTest : LaunchedAppTest() {
    /**
     * The adapter comes from the system BluetoothManager. The assertion fails the test at once if
     * the service is absent.
     */
    private val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter

    /**
     * Builds a remote device for an address and gives its shadow a name and a bond state. The
     * picker reads these values.
     */
    private fun module(address: String, name: String, bond: Int): BluetoothDevice = adapter.getRemoteDevice(address).also {
        shadowOf(it).setName(name)
        shadowOf(it).setBondState(bond)
    }

    /**
     * Runs once per test instance, so each test starts with this module bonded and the adapter on.
     * A test that needs the adapter off has to change it afterwards.
     */
    private val bonded = module("00:11:22:33:44:55", "TIRAJEH_01", BluetoothDevice.BOND_BONDED).also {
        shadowOf(adapter).setBondedDevices(setOf(it))
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
    }

    /** The RFCOMM socket the phone opens (Robolectric hands out one per process). */
    private val socket by lazy { shadowOf(bonded.createRfcommSocketToServiceRecord(UUID.randomUUID())) }

    /**
     * Properties themselves are stored as Gson JSON by storeDevice, but the Bluetooth entry inside
     * them, bJson, is encoded with kotlinx Json. With no module given, bJson is null. lastSync is
     * set to now.
     */
    private fun storeVilla(bluetooth: Bluetooth? = null) = storeDevice(
        "ویلا", DeviceProperties("09123456789", 0, "MCI", "VILLA", "1234", lastSync = Date(), bJson = bluetooth?.let { Json.encodeToString(it) })
    )

    /**
     * Matches the arm button by content description. The description uses the same "description:
     * label" form as pressOnTab.
     */
    private val arm by lazy { hasContentDescription(text(R.string.imgBtnDescription) + ": " + text(R.string.active)) }

    /** Stores the villa with the bonded module and opens its Bluetooth tab, up to the arm button; returns its id. */
    private fun openBluetoothTab(): Int {
        // Stores the bonded module's address, so the tab can open a connection to it rather than
        // showing the picker.
        val id = storeVilla(Bluetooth(null, "TIRAJEH_01", bonded.address, "123411"))
        // Opens on the Home tab and switches to Bluetooth only after the Home screen's start text
        // has appeared.
        openDevice(id, "Home")
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.circleStartText)), 10_000)
        // The tab is tapped inside slowly. This gives the screen frames in which to load the
        // stored module before it decides that none is stored. [0] is used because the label can
        // appear on more than one node.
        slowly { compose.onAllNodesWithText(text(R.string.bluetooth))[0].performClick() }
        compose.waitUntilAtLeastOneExists(arm, 10_000)
        return id
    }


    @Test
    fun theTabConnectsArmsAndSwitchesRelayOneOnTheOkReply() {
        val id = openBluetoothTab()
        compose.onNode(arm).performClick()
        // The line is the stored SIM number, the PIN and the command, joined by underscores and
        // ended with CRLF. Both values come from storeVilla.
        assertEquals("09123456789_1234_ON\r\n", socket.nextLine(compose))
        socket.says("ok")
        // The "ok" reply confirms the pending arm command, and the device is stored as ACTIVE.
        waitFor(compose) { storedProperties(id).deviceStatus == DeviceStatus.ACTIVE }
        // The next command is sent only after the sending indicator is gone.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text(R.string.sendingBT)).fetchSemanticsNodes().isEmpty() }
        // The first clickable node with the disable label toggles relay 1, as the RL1ON line that
        // follows shows.
        compose.onAllNodes(hasClickAction() and hasText(text(R.string.disable)))[0].performClick()
        assertEquals("09123456789_1234_RL1ON\r\n", socket.nextLine(compose))
        socket.says("ok")
        waitFor(compose) { storedProperties(id).relay1Active == RelayState.ON }
    }

    @Test
    fun aRelayCommandLeftUnansweredIsNotConfirmedByTheNextOk() {
        val id = openBluetoothTab()
        val relaysOff = hasClickAction() and hasText(text(R.string.disable))
        // Counts the relay buttons that show the disable label before any command is sent.
        val off = compose.onAllNodes(relaysOff).fetchSemanticsNodes().size
        compose.onAllNodes(relaysOff)[0].performClick()
        assertEquals("09123456789_1234_RL1ON\r\n", socket.nextLine(compose))
        // the module never answers, and the wait ends
        compose.mainClock.advanceTimeBy(6000)
        val waiting = { compose.onAllNodesWithText(text(R.string.sendingBT)).fetchSemanticsNodes().isNotEmpty() }
        // Waits until the screen stops showing that it is sending, after the unanswered relay
        // command has timed out.
        compose.waitUntil(10_000) { !waiting() }
        compose.onNode(arm).performClick()
        // The arm command is sent only after the relay wait has ended, so the "ok" that follows
        // answers the arm command.
        assertEquals("09123456789_1234_ON\r\n", socket.nextLine(compose))
        socket.says("ok")
        compose.waitUntil(10_000) { !waiting() }
        // The count is unchanged and relay 1 is not stored as ON. The late "ok" must not confirm
        // the relay command that timed out.
        assertEquals(off, compose.onAllNodes(relaysOff).fetchSemanticsNodes().size)
        assertNotEquals(RelayState.ON, storedProperties(id).relay1Active)
    }

    @Test
    fun thePickerListsBondedAndDiscoveredModulesAndStoresTheChosenOne() {
        // No module is stored, so the Bluetooth tab opens on the picker, which lists the already
        // bonded TIRAJEH_01.
        val id = storeVilla()
        // This module is not bonded. The picker can learn of it only from the ACTION_FOUND
        // broadcast sent below.
        val found = module("00:11:22:33:44:66", "TIRAJEH_02", BluetoothDevice.BOND_NONE)
        openDevice(id, "Bluetooth")
        compose.waitUntilAtLeastOneExists(hasText("TIRAJEH_01", substring = true), 10_000)
        context.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        compose.waitUntilAtLeastOneExists(hasText("TIRAJEH_02", substring = true), 10_000)
        compose.onNode(hasClickAction() and hasText("TIRAJEH_02", substring = true)).performClick()
        // Choosing the module stores its address. The pin stored with it is the same value that
        // openBluetoothTab stores for the bonded module.
        waitFor(compose) { storedProperties(id).bluetooth.bMacAddress == found.address }
        assertEquals("123411", storedProperties(id).bluetooth.bPin)
        // a numeric comparison is left to the user, in the system's pairing dialog
        slowly(frames = 20) {}
        context.sendOrderedBroadcast(Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
            .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION), null)
        compose.waitForIdle()
        // No pairing confirmation was ever set on the device's shadow, so the app did not answer
        // the passkey comparison itself.
        assertNull(shadowOf(found).pairingConfirmation)
        // the module bonds, and the phone connects to it
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED)
        slowly(frames = 60) {
            context.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        }
        compose.waitUntilAtLeastOneExists(hasText("متصل ✅"), 10_000)
    }

    @Test
    fun withTheAdapterOffThePickerSaysSo() {
        // Overrides the STATE_ON set while the test was being constructed, before the device is
        // opened.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF)
        openDevice(storeVilla(), "Bluetooth")
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.bluetooth_off_error)), 10_000)
    }
}
