/*
 * Drives the zone settings screens of a stored device through Compose under Robolectric, then
 * checks what reaches the database and the SMS outbox. Each test stores one device whose full
 * state reports three wireless zones. It then opens the Settings tab's zone entry through
 * openZones, and the wireless tests go on to the enable/disable screen through openWirelessZones.
 * Row names are built the way the list shows them, so text matchers can find wired and wireless
 * rows. Stored properties and the screen are polled after each action because saves, sends and
 * replies finish asynchronously.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performTextReplacement
import ir.syvavio.antitheft.app.LaunchedAppTest
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZoneStatus
import ir.syvavio.antitheft.app.lastSms
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.smsReceivedIntent
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.waitFor
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The opt-in is needed for waitUntilAtLeastOneExists, which Compose marks as experimental test
 * API.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// zones are renamed in a popup dialog, which Robolectric lays out only on a narrow window
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ZoneScreensTest : LaunchedAppTest() {
    /** A device state reporting [wireless] wireless zones (characters 43-44). */
    private fun state(wireless: Int) = "1" + "0".repeat(42) + "%02d".format(wireless) + "0".repeat(14)

    /**
     * Stored while the test instance is built, so every test starts with this device and its three
     * reported wireless zones.
     */
    private val id = storeDevice(
        "ویلا", DeviceProperties("09123456789", 0, "MCI", "VILLA", "1234", lastSync = Date(System.currentTimeMillis() - 60_000), fullDeviceState = state(3))
    )

    /**
     * n indexes a ten-character digit string, so it must be 0 to 9. The flag only chooses the
     * prefix: the first prefix is for wired zones and the second for wireless ones.
     */
    private fun zoneName(wired: Boolean, n: Int) = (if (wired) "زون سیمی " else "زون بیسیم ") + "۰۱۲۳۴۵۶۷۸۹"[n]

    private fun openZones() {
        pressOnTab(id, "Settings", R.string.zoneModeSettings)
        // Wired zone 1 appearing is the sign that the zone list has rendered.
        compose.waitUntilAtLeastOneExists(hasText(zoneName(true, 1)), 10_000)
    }

    /**
     * Returns a Boolean instead of asserting, so it can be used inside waitUntil conditions and in
     * assertEquals.
     */
    private fun shown(name: String) = compose.onAllNodes(hasText(name)).fetchSemanticsNodes().isNotEmpty()

    private fun openWirelessZones() {
        openZones()
        // The entry can sit below the fold of the lazy list, so the list is scrolled until the
        // entry is composed before it is clicked.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text(R.string.enableDisableZone)))
        compose.onNode(hasClickAction() and hasText(text(R.string.enableDisableZone))).performClick()
        compose.waitUntilAtLeastOneExists(isToggleable(), 10_000)
    }

    @Test
    fun theListShowsTheWiredAndReportedWirelessZonesAndARenameStays() {
        openZones()
        // the reported wireless zones join the list once the stored properties have loaded
        waitFor(compose) { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(zoneName(false, 3))) }.isSuccess }
        // With a reported count of three, no fourth wireless zone may be listed.
        assertEquals(false, shown(zoneName(false, 4)))
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(zoneName(true, 2)))
        // Edit buttons are taken in list order, so index 1 is wired zone 2, which is zones[1] in
        // the stored properties checked below.
        compose.onAllNodes(hasClickAction() and hasContentDescription(text(R.string.edit)))[1].performClick()
        val field = hasSetTextAction() and hasText(text(R.string.newName))
        // A blank name must be refused with the nameError toast and leave the dialog open, so the
        // same field can be filled again.
        compose.onNode(field).performTextReplacement(" ")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        waitFor(compose) { ShadowToast.getTextOfLatestToast() == text(R.string.nameError) }
        compose.onNode(field).performTextReplacement("آشپزخانه")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        waitFor(compose) { storedProperties(id).zones[1].name == "آشپزخانه" }
        // Closing and reopening the app shows that the new name is read back from storage, not
        // kept only in screen state.
        scenario?.close()
        openZones()
        compose.waitUntilAtLeastOneExists(hasText("آشپزخانه"), 10_000)
    }

    @Test
    fun aZonesModeIsStoredWithoutACommand() {
        openZones()
        // Tapping the wired zone 1 row opens its mode chooser.
        compose.onNode(hasClickAction() and hasText(zoneName(true, 1))).performClick()
        compose.onNodeWithText(ZoneMode.FIRE_MODE.text).performClick()
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        waitFor(compose) { storedProperties(id).zones[0].mode == ZoneMode.FIRE_MODE }
        // Changing a mode is stored only, so no SMS may have been sent.
        assertNull(lastSms())
    }

    @Test
    fun disablingWiredZoneFourKeepsItsModeAndTheWirelessZonesFollowTheCount() {
        openWirelessZones()
        // Index 3 among the toggles is wired zone 4.
        compose.onAllNodes(isToggleable())[3].performClick()
        // the three reported wireless zones are enabled after any zone change, the others not
        val wireless = listOf(ZoneStatus.ENABLED, ZoneStatus.ENABLED, ZoneStatus.ENABLED, ZoneStatus.DISABLED)
        // The test reads indices 6 to 9 as the four wireless slots. Three of them follow the
        // reported count of three and are enabled, and the fourth stays disabled.
        waitFor(compose) { storedProperties(id).zones.let { it[3].status == ZoneStatus.DISABLED && it.subList(6, 10).map { z -> z.status } == wireless } }
        val zones = storedProperties(id).zones
        // Disabling a zone leaves its mode as it was.
        assertEquals(ZoneMode.ACTIVE_MODE, zones[3].mode)
        assertEquals(ZoneMode.HALF_ACTIVE_MODE, zones[6].mode)
    }

    @Test
    fun removingWirelessZoneTwoSendsItsNumberAndTheReplyListsTwo() {
        openWirelessZones()
        val add = hasClickAction() and hasContentDescription(text(R.string.add_new_zone))
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(add)
        compose.onNode(add).performClick()
        // Adding makes wireless zone 3 appear, so the list then holds rows with remove buttons.
        compose.waitUntilAtLeastOneExists(hasText(zoneName(false, 3)), 10_000)
        // Clickable nodes inside the scrollable list, minus those whose description contains
        // imgBtnDescription, are taken as the remove buttons, in list order.
        val removeButtons = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()) and
            !hasContentDescription(text(R.string.imgBtnDescription), substring = true)
        compose.onAllNodes(removeButtons)[1].performClick()
        // Removing wireless zone 2 sends ZONDL with the zone number padded to two digits, followed
        // by the PIN, to the device's number in international form.
        assertEquals("+989123456789" to "ZONDL-02-1234", lastSms().destinationAddress to lastSms().text)
        // The device's reply reports only two wireless zones, so zone 3 has to leave the list
        // while zone 2 stays.
        context.sendBroadcast(smsReceivedIntent("+989123456789", state(2)))
        compose.waitUntil(10_000) { !shown(zoneName(false, 3)) }
        assertEquals(true, shown(zoneName(false, 2)))
    }
}
