/*
 * Drives the Advanced settings tab of a stored device through the launched app and checks the SMS
 * each setting sends. Each test opens a setting with press, picks a value and calls send, and
 * lastSms then gives the outgoing message. Its text has the form command-value-PIN, ending in the
 * stored PIN 1234. Relay settings are also checked in the database, and the relay mode only after
 * a device reply is simulated with replyToLastCommand.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import ir.syvavio.antitheft.app.LaunchedAppTest
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceMessageType
import ir.syvavio.antitheft.app.core.model.enums.Language
import ir.syvavio.antitheft.app.core.model.enums.RelayMode
import ir.syvavio.antitheft.app.core.model.enums.SirenTimes
import ir.syvavio.antitheft.app.core.model.enums.SmartAnsweringStatus
import ir.syvavio.antitheft.app.core.model.enums.TimerType
import ir.syvavio.antitheft.app.core.model.enums.ZoneDelay
import ir.syvavio.antitheft.app.lastSms
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.replyToLastCommand
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.waitFor
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// a relay is renamed in a popup dialog, which Robolectric lays out only on a narrow window
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class AdvancedSettingsScreenTest : LaunchedAppTest() {
    /**
     * Stored at construction with lastSync set to the current time and PIN 1234. Its SIM
     * 09123456789 is sent to as +989123456789, with the leading 0 replaced by +98.
     */
    private val id = storeDevice("ویلا", DeviceProperties("09123456789", 0, "MCI", "VILLA", "1234", lastSync = Date()))

    /** Opens the Advanced tab and presses the button labelled [label] once the device has synced. */
    private fun press(label: Int) = pressOnTab(id, "SettingsAdvanced", label)

    /**
     * Each test calls this after choosing a value and before reading lastSms.
     */
    private fun send() = compose.onNodeWithText(text(R.string.send)).performClick()

    @Test
    fun englishIsSentAsTheDevicesLanguage() {
        press(R.string.languageSettings)
        compose.onNodeWithText(Language.ENGLISH.text).performClick()
        send()
        assertEquals("+989123456789" to "LANGV-1-1234", lastSms().destinationAddress to lastSms().text)
    }

    @Test
    fun theSecondColourThemeIsSent() {
        press(R.string.colorThemeSettings)
        // Theme buttons are the clickable nodes with the image-button description; index 1 is the
        // second one, sent as value 2.
        compose.onAllNodes(hasClickAction() and hasContentDescription(text(R.string.imgBtnDescription)))[1].performClick()
        send()
        assertEquals("TEMED-2-1234", lastSms().text)
    }

    @Test
    fun smartAnsweringOpensAndIsSent() {
        press(R.string.activateAnswering)
        compose.onNodeWithText(SmartAnsweringStatus.ENABLED.text).performClick()
        send()
        assertEquals("ALRNU-1-1234", lastSms().text)
    }

    /** Opens the timers screen, and the [type] popup, and picks [option] from its dropdown. */
    private fun chooseTimer(type: TimerType, option: String) {
        press(R.string.timerSettings)
        // The timer entry is clicked only once it exists, is clickable and is enabled, waiting up
        // to 10 seconds.
        compose.waitUntilAtLeastOneExists(hasText(type.text) and hasClickAction() and isEnabled(), 10_000)
        compose.onNode(hasText(type.text) and hasClickAction()).performClick()
        compose.onNode(hasClickAction() and hasText(text(R.string.selectTheOption))).performClick()
        // The dropdown's options sit in a lazy list, whose off-screen items are not composed, so
        // the list is scrolled until the option exists before it is clicked.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(option))
        compose.onNode(hasText(option) and hasClickAction()).performClick()
        send()
    }

    @Test
    fun sirenTimeThreeIsSent() {
        // The option labelled five minutes goes out as value 3, not 5.
        chooseTimer(TimerType.SIREN_TIME, SirenTimes.FIVE_MINUTES.text)
        assertEquals("ALTIM-3-1234", lastSms().text)
    }

    @Test
    fun theTenMinuteZoneDelayHasItsOwnLabelAndValue() {
        // The label is written out rather than read from ZoneDelay, so the displayed text is
        // checked as well as the value sent.
        chooseTimer(TimerType.ZONE_DELAY, "۱۰ دقیقه")
        assertEquals("ZONDT-${ZoneDelay.TEN_MINUTES.value}-1234", lastSms().text)
    }

    @Test
    fun aMomentaryRelayIsStoredOnceTheDeviceAppliesIt() {
        press(R.string.relaysSettings)
        // Only the first word of the first default relay name is matched, as a substring, so the
        // row is found whatever follows that word.
        val firstRelay = DeviceProperties.defaultRelays()[0].name.substringBefore(" ")
        compose.waitUntilAtLeastOneExists(hasText(firstRelay, substring = true) and hasClickAction(), 10_000)
        compose.onAllNodes(hasClickAction() and hasText(firstRelay, substring = true))[0].performClick()
        compose.onAllNodes(hasClickAction() and hasText(RelayMode.INSTANT.text))[0].performClick()
        send()
        assertEquals("+989123456789" to "RY1S1-1234", lastSms().destinationAddress to lastSms().text)
        // Sending alone leaves the stored mode at PERMANENT; it becomes INSTANT after the
        // settings-applied reply, which waitFor polls for.
        assertEquals(RelayMode.PERMANENT, storedProperties(id).relay1Mode)
        replyToLastCommand(id, DeviceMessageType.SETTINGS_APPLIED.en)
        waitFor(compose) { storedProperties(id).relay1Mode == RelayMode.INSTANT }
    }

    @Test
    fun aRenamedRelayStaysAndAnEmptyNameIsRefused() {
        press(R.string.relaysSettings)
        val editRelayTwo = hasClickAction() and hasContentDescription(text(R.string.edit))
        compose.waitUntilAtLeastOneExists(editRelayTwo, 10_000)
        // Index 1 picks the second relay's edit button.
        compose.onAllNodes(editRelayTwo)[1].performClick()
        val field = hasSetTextAction() and hasText(text(R.string.newName))
        // Confirming an empty name must bring the empty-name toast, after which the same field is
        // refilled.
        compose.onNode(field).performTextReplacement("")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        waitFor(compose) { ShadowToast.getTextOfLatestToast() == text(R.string.notEmptyRelayName) }
        compose.onNode(field).performTextReplacement("پارکینگ")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        waitFor(compose) { storedProperties(id).relayNames[1] == "پارکینگ" }
        // Closing the activity and opening the tab again shows the name is reloaded, and the count
        // of 1 shows it is not listed twice.
        scenario?.close()
        press(R.string.relaysSettings)
        compose.waitUntilAtLeastOneExists(hasText("پارکینگ"), 10_000)
        assertEquals(1, compose.onAllNodesWithText("پارکینگ").fetchSemanticsNodes().size)
    }
}
