/*
 * Compose tests of a device's contacts screen, reached from its Settings tab at a 320dp width.
 * openContacts stores a device synced a minute ago with the default admins, with admin 2 enabled
 * unless told otherwise. Each test reads the SMS the app sent from the SmsManager shadow. It
 * answers with replyToLastCommand, which waits until that command has been logged before
 * delivering the reply. It then polls the stored properties until they show the change.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import ir.syvavio.antitheft.app.LaunchedAppTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.UserStatus
import ir.syvavio.antitheft.app.lastSms
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.replyToLastCommand
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.waitFor
import java.util.Date
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ContactScreensTest : LaunchedAppTest() {

    /** A synced device (admin 2 on 09120000002 unless [withAdmin2] is false), opened on its contacts from the Settings tab. */
    private fun openContacts(withAdmin2: Boolean = true): Int {
        // Only admin 2 is replaced. Every other default admin is kept as defaultAdminUsers returns
        // it.
        val admins = DeviceProperties.defaultAdminUsers().map {
            if (it.id == 2 && withAdmin2) it.copy(phone = "09120000002", userStatus = UserStatus.ENABLED) else it
        }
        // lastSync is a minute in the past, so the device counts as synced.
        val id = storeDevice("ویلا", DeviceProperties("09123456789", 0, "MCI", "VILLA", "1234", lastSync = Date(System.currentTimeMillis() - 60_000),
            adminsJson = Json.encodeToString(admins)))
        openDevice(id, "Settings")
        // The contact settings button is found by its content description and pressed only once it
        // is enabled.
        val button = hasContentDescription(text(R.string.imgBtnDescription) + ": " + text(R.string.contactSettings))
        compose.waitUntilAtLeastOneExists(button and isEnabled(), 10_000)
        compose.onNode(button).performClick()
        // The update-numbers button marks the contacts screen as open.
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.updateNumbers)), 10_000)
        return id
    }

    /** Sets the dialog's text field through its semantics action (no focus, so no keyboard). */
    private fun setText(value: String) =
        compose.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(value)) }

    /**
     * Polls with a substring match while running the main looper and recomposing. Rows whose label
     * carries more text than the argument still match.
     */
    private fun waitForText(text: String) = waitFor(compose) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun updateNumbersFillsTheListFromTheDeviceAndARenameIsStored() {
        val id = openContacts(withAdmin2 = false)
        // With admin 2 left disabled, the list shows its empty text.
        waitForText(text(R.string.no_logs_found))
        compose.onNodeWithText(text(R.string.updateNumbers)).performClick()
        // The status command goes to the device SIM in international form: 09123456789 becomes
        // +989123456789, followed by "status-" and the PIN 1234.
        assertEquals("+989123456789" to "status-1234", lastSms().destinationAddress to lastSms().text)
        val zero = "00000000000"
        // The reply holds ten dash-separated numbers ending in '#'. The second becomes admin 2 and
        // the fifth becomes watchman 1. All-zero entries leave their slot empty, so no admin 3 row
        // appears.
        replyToLastCommand(id, listOf("09120000001", "09120000002", zero, zero, "09130000001", zero, zero, zero, zero, zero).joinToString("-") + "#")
        // Rows show numbers in Persian digits, here admin 2's 09120000002.
        waitForText("مدیر ۲ | ۰۹۱۲۰۰۰۰۰۰۲")
        waitForText("مخاطب هشدار ۱ | ۰۹۱۳۰۰۰۰۰۰۱")
        assertEquals(0, compose.onAllNodes(hasText("مدیر ۳", substring = true)).fetchSemanticsNodes().size)

        // Index 1 is admin 2's edit button, as the stored-name check on admin 2 shows.
        compose.onAllNodesWithContentDescription(text(R.string.edit))[1].performClick()
        setText("Boss")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        waitFor(compose) { storedProperties(id).admins.first { it.id == 2 }.name == "Boss" }
        waitForText("Boss | ")
    }

    @Test
    fun aContactsNotifyTypeIsSentAndStoredOnceTheDeviceConfirms() {
        val id = openContacts()
        // Tapping admin 2's row opens the dialog in which the SMS communication type is chosen.
        compose.onNodeWithText("مدیر ۲ | ۰۹۱۲۰۰۰۰۰۰۲").performClick()
        compose.onNodeWithText(UserCommunicationType.SMS.text).performClick()
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        // The command carries admin 2's number and its id and ends with the PIN 1234.
        assertEquals("NUMPH-09120000002-2-02-1-1234", lastSms().text)
        replyToLastCommand(id, "Settings applied")
        // The type is stored only after the device's reply arrives.
        waitFor(compose) { storedProperties(id).admins.first { it.id == 2 }.userCommunicationType == UserCommunicationType.SMS }
    }

    @Test
    fun aWatchmanIsEnabledWithAValidPhoneAndAnAdminIsDeleted() {
        val id = openContacts()
        // Opens the watchman list, whose first watchman row is awaited below.
        compose.onNodeWithContentDescription(text(R.string.addDevice)).performClick()
        compose.waitUntilAtLeastOneExists(hasText("مخاطب هشدار ۱", substring = true), 10_000)
        // Admin 1 is the device's own SIM, stored on opening and locked.
        waitFor(compose) { storedProperties(id).admins.first { it.id == 1 }.phone == "+989123456789" }
        // Enabled checkboxes: admins 3 and 4, then watchman 1.
        compose.onAllNodes(isToggleable() and isEnabled())[2].performClick()
        // A four-digit number fails phone validation.
        setText("0913")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        compose.onNodeWithText(text(R.string.mobileValidationError)).assertExists()
        // No SMS was sent before this point, so lastSms may be null, which the default covers.
        // Either way, the rejected number produced no command.
        assertEquals("status", lastSms()?.text ?: "status")

        setText("09135555555")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        // The command for watchman 1 carries the new number and ends with the PIN 1234.
        assertEquals("NUMPH-09135555555-1-05-1-1234", lastSms().text)
        replyToLastCommand(id, "Settings applied")
        waitFor(compose) { storedProperties(id).watchmen.first { it.id == 1 }.let { it.phone == "09135555555" && it.userStatus == UserStatus.ENABLED } }

        compose.waitForIdle()
        // The first enabled delete button belongs to admin 2, as the NUMDL-02 command and the
        // check on admin 2 show. Waiting for idle first lets the list recompose after the watchman
        // update.
        compose.onAllNodes(hasContentDescription("حذف مخاطب") and isEnabled())[0].performClick()
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        assertEquals("NUMDL-02-1234", lastSms().text)
        replyToLastCommand(id, "Settings applied")
        // Once the device confirms, admin 2's phone is cleared and its status set to DISABLED.
        waitFor(compose) { storedProperties(id).admins.first { it.id == 2 }.let { it.phone == null && it.userStatus == UserStatus.DISABLED } }
    }
}
