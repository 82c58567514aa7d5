/*
 * Tests adding and removing remotes of an anti-theft device. Each test opens the remotes screen
 * from the Advanced tab, acts on it, checks the SMS sent, and then simulates the device's answer
 * with a received-SMS broadcast. The listed remotes are counted by their Remove Remote buttons,
 * and the stored remotesNumbers must follow the reply.
 */
package ir.syvavio.antitheft.app.feature.remote.ui

import ir.syvavio.antitheft.app.LaunchedAppTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.lastSms
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.smsReceivedIntent
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.waitFor
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RemotesSettingsScreenTest : LaunchedAppTest() {
    /**
     * The description is built as the image-button text, a colon and a space, then the
     * remote-settings text.
     */
    private val remotesButton = hasContentDescription(context.getString(R.string.imgBtnDescription) + ": " + context.getString(R.string.remoteSettings))

    /** A device whose state reports two remotes, opened on the remotes screen from the Advanced tab. */
    private fun openRemotesOfDeviceWithTwo(): Int {
        // The state has 59 characters, 45 zeros then 02 then 12 zeros; with it, the screen lists
        // two remotes.
        val state = "0".repeat(45) + "02" + "0".repeat(12)
        val id = storeDevice("ویلا", DeviceProperties("09123456789", 0, "MCI", "VILLA", "1234", lastSync = Date(System.currentTimeMillis() - 60_000), fullDeviceState = state))
        openDevice(id, "SettingsAdvanced")
        openRemotes()
        return id
    }

    private fun openRemotes() {
        compose.waitUntilAtLeastOneExists(remotesButton and isEnabled(), 10_000)
        compose.onNode(remotesButton).performClick()
        // The screen counts as open once the second remote's label shows.
        compose.waitUntilAtLeastOneExists(hasText("ریموت ۲"), 10_000)
    }

    /**
     * Broadcasts an incoming SMS from the device's SIM in its +98 form, carrying the
     * settings-applied text.
     */
    private fun deviceReplies() =
        context.sendBroadcast(smsReceivedIntent("+989123456789", "Settings applied"))

    private fun waitForRemotes(count: Int) = waitFor(compose) {
        compose.onAllNodesWithContentDescription("Remove Remote").fetchSemanticsNodes().size == count
    }

    @Test
    fun addingARemoteSendsTheNextSlotAndTheReplyKeepsItListed() {
        val id = openRemotesOfDeviceWithTwo()
        waitForRemotes(2)
        compose.onNodeWithContentDescription(context.getString(R.string.add_new_remote)).performClick()
        // With two remotes the next slot is 3, sent zero-padded as 03.
        assertEquals("+989123456789" to "REMDF-03-1234", lastSms().destinationAddress to lastSms().text)
        deviceReplies()
        waitForRemotes(3)
        waitFor { storedProperties(id).remotesNumbers == 3 }
        // Going back and reopening the screen checks that the third remote is still listed after
        // the screen is rebuilt.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openRemotes()
        waitForRemotes(3)
    }

    @Test
    fun deletingTheLastRemoteSendsItsSlotAndTheReplyDropsIt() {
        val id = openRemotesOfDeviceWithTwo()
        waitForRemotes(2)
        // Index 1 is the second and last remote, sent as slot 02.
        compose.onAllNodesWithContentDescription("Remove Remote")[1].performClick()
        assertEquals("REMDL-02-1234", lastSms().text)
        deviceReplies()
        waitForRemotes(1)
        waitFor { storedProperties(id).remotesNumbers == 1 }
    }
}
