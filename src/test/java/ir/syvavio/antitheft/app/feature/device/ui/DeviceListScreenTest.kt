/*
 * Tests the device list of MainActivity end to end: adding anti-theft and Jack devices, refusing
 * an empty name or a repeated SIM number, editing and deleting. Each test starts from an empty
 * database and may store devices with storedDevice. It then opens the list, works the screens
 * through the compose rule, and reads the database directly with runBlocking and first() on the
 * DAO flows. Device properties are kept as a JSON string, so the assertions parse them back into
 * DeviceProperties with Gson.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import ir.syvavio.antitheft.app.MainActivity
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceType
import ir.syvavio.antitheft.app.database
import ir.syvavio.antitheft.app.forgetDatabase
import ir.syvavio.antitheft.app.grantAllPermissions
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.text
import ir.syvavio.antitheft.app.waitForText
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DeviceListScreenTest {
    /**
     * This runs when JUnit constructs the test, before the compose rule starts the activity, so
     * the app opens on an empty database with the permissions already granted.
     */
    init {
        forgetDatabase()
        grantAllPermissions()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** The app is closed before its database, so no query of a still open screen meets a closed one. */
    @After
    fun tearDown() {
        compose.activityRule.scenario.close()
        forgetDatabase()
    }

    /**
     * Stores a device with the given name and SIM and PIN 1234, and returns its id.
     */
    private fun storedDevice(name: String, sim: String): Int = storeDevice(name, DeviceProperties(sim, 0, "MCI", "VILLA", "1234"))

    private fun openList() {
        // Moves the compose test clock 5 seconds forward instead of waiting in real time, then
        // waits for the added-devices heading that marks the list.
        compose.mainClock.advanceTimeBy(5000)
        compose.waitForText(compose.text(R.string.addedDevices))
    }

    /**
     * performTextInput appends to the field found by its label, so this suits empty fields; edits
     * use performTextReplacement instead.
     */
    private fun type(label: Int, value: String) =
        compose.onNode(hasText(compose.text(label)) and hasSetTextAction()).performTextInput(value)

    @Test
    fun addsAnAntiTheftDeviceFromTheEmptyList() {
        openList()
        compose.waitForText(compose.text(R.string.noDevsYet))
        compose.onNodeWithContentDescription(compose.text(R.string.addDevice)).performClick()
        compose.waitForText(compose.text(R.string.device_name))
        type(R.string.device_name, "ویلا")
        type(R.string.device_sim_no, "09121234567")
        type(R.string.pin, "1234")
        // Save may lie below the visible form, so it is scrolled into view before the click.
        compose.onNodeWithText(compose.text(R.string.save)).performScrollTo().performClick()
        compose.waitForText(compose.text(R.string.addedDevices))
        compose.waitForText("ویلا")
        val devices = runBlocking { database().deviceDao().getDevices().first() }
        assertEquals(listOf("ویلا"), devices.map { it.name })
        val properties = runBlocking { database().deviceSpecificDataDao().getPropertiesWithId(devices[0].id).first() }
        // The properties come back as a JSON string and are parsed with Gson before the SIM and
        // PIN are checked.
        val stored = Gson().fromJson(properties, DeviceProperties::class.java)
        assertEquals("09121234567", stored.simCardNumber)
        assertEquals("1234", stored.pin)
    }

    @Test
    fun addsAJackDeviceWithItsUserNumberAndPin() {
        openList()
        compose.onNodeWithContentDescription(compose.text(R.string.addDevice)).performClick()
        compose.waitForText(compose.text(R.string.device_name))
        compose.onNodeWithText(DeviceType.JACK.text).performClick()
        type(R.string.device_name, "درب")
        // A Jack form has two fields labelled PIN. Index 0 is the device PIN and index 1 the user
        // PIN, which is stored as userPin 5678.
        compose.onAllNodes(hasText(compose.text(R.string.pin)) and hasSetTextAction())[0].performTextInput("1234")
        compose.onAllNodes(hasText(compose.text(R.string.pin)) and hasSetTextAction())[1].performTextInput("5678")
        compose.onNode(hasText(compose.text(R.string.user_number)) and hasClickAction()).performScrollTo().performClick()
        // User number 3 is picked from the list and is stored zero-padded as 003.
        compose.onNodeWithText("3").performClick()
        compose.onNodeWithText(compose.text(R.string.save)).performScrollTo().performClick()
        compose.waitForText(compose.text(R.string.addedDevices))
        val id = runBlocking { database().deviceDao().getDevices().first() }.single().id
        assertEquals(DeviceType.JACK.value, runBlocking { database().deviceSpecificDataDao().getDeviceTypeByID(id).first() })
        val stored = Gson().fromJson(runBlocking { database().deviceSpecificDataDao().getPropertiesWithId(id).first() }, DeviceProperties::class.java)
        assertEquals("003" to "5678", stored.userNumber to stored.userPin)
    }

    @Test
    fun aSaveWithAnEmptyNameShowsTheErrorAndAddsNothing() {
        openList()
        compose.onNodeWithContentDescription(compose.text(R.string.addDevice)).performClick()
        compose.waitForText(compose.text(R.string.device_name))
        type(R.string.device_sim_no, "09121234567")
        type(R.string.pin, "1234")
        compose.onNodeWithText(compose.text(R.string.save)).performScrollTo().performClick()
        // A save with no name shows the name error as a toast, polled for up to 10 seconds, and
        // the device table stays empty.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == compose.text(R.string.nameError) }
        assertEquals(emptyList<Device>(), runBlocking { database().deviceDao().getDevices().first() })
    }

    @Test
    fun aSimNumberStoredForAnotherDeviceIsRefused() {
        storedDevice("اول", "09121234567")
        openList()
        compose.onNodeWithContentDescription(compose.text(R.string.addDevice)).performClick()
        compose.waitForText(compose.text(R.string.device_name))
        type(R.string.device_name, "دوم")
        type(R.string.device_sim_no, "09121234567")
        type(R.string.pin, "1234")
        compose.onNodeWithText(compose.text(R.string.save)).performScrollTo().performClick()
        // The SIM matches the one already stored, so the save is refused with a toast and the
        // table keeps its single device.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == compose.text(R.string.simNumberExists) }
        assertEquals(1, runBlocking { database().deviceDao().getDevices().first() }.size)
    }

    @Test
    fun editingKeepsTheDevicesPlaceAndItsOtherProperties() {
        val first = storedDevice("اول", "09121111111")
        storedDevice("دوم", "09122222222")
        runBlocking {
            // The first device gets sorting value 5 and remoteNumber 3, which the edit never
            // types, so the test can check that both survive the update.
            database().deviceDao().updateSorting(first, 5)
            database().deviceSpecificDataDao().upsertDeviceSpecificData(
                DeviceSpecificData(first, 0, Gson().toJson(DeviceProperties("09121111111", 0, "MCI", "VILLA", "1234", remoteNumber = 3)))
            )
        }
        openList()
        // The list is ordered by sorting value, so the first device (5) comes after the second
        // (0), and its edit button is at index 1.
        compose.onAllNodesWithContentDescription(compose.text(R.string.edit))[1].performClick()
        compose.waitForText(compose.text(R.string.editDevice))
        compose.onNode(hasText(compose.text(R.string.device_name)) and hasSetTextAction()).performTextReplacement("اول۱")
        compose.onNodeWithText(compose.text(R.string.update)).performScrollTo().performClick()
        compose.waitForText(compose.text(R.string.addedDevices))
        val devices = runBlocking { database().deviceDao().getDevices().first() }
        // The name typed with a Persian digit one is stored with a Latin 1, and the sorting value
        // 5 is kept.
        assertEquals(listOf("دوم" to 0, "اول1" to 5), devices.map { it.name to it.sortingMechanism })
        val stored = runBlocking { database().deviceSpecificDataDao().getPropertiesWithId(first).first() }
        // remoteNumber is still 3, so the update keeps properties the form did not change.
        assertEquals(3, Gson().fromJson(stored, DeviceProperties::class.java).remoteNumber)
    }

    @Test
    fun deletesAfterConfirming() {
        storedDevice("اول", "09121111111")
        storedDevice("دوم", "09122222222")
        openList()
        compose.waitForText("دوم")
        // Both devices have sorting value 0. Index 1 is the second one stored, which the final
        // assert shows is gone.
        compose.onAllNodesWithContentDescription(compose.text(R.string.delete))[1].performClick()
        compose.waitForText(compose.text(R.string.deleteQuestion), substring = true)
        // The dialog's confirm button has the same Delete text that the row icons carry as content
        // description, so nodes with that description are excluded.
        compose.onNode(hasText(compose.text(R.string.delete)) and !hasContentDescription(compose.text(R.string.delete)))
            .performClick()
        // Deletion is awaited by polling the database for up to 10 seconds until one device is
        // left.
        compose.waitUntil(10_000) { runBlocking { database().deviceDao().getDevices().first() }.size == 1 }
        assertEquals(listOf("اول"), runBlocking { database().deviceDao().getDevices().first() }.map { it.name })
    }
}
