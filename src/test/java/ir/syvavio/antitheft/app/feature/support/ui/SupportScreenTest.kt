/*
 * Tests the support options on the profile tab of one stored device: contact links, installer
 * details, guarantee serial, theme mode and the help manual. open navigates to the profile and
 * taps an option. Started intents are read from the shadow application with startedActivity, SMS
 * with lastSms, and saved data with storedProperties. A shadowed PdfRenderer takes the place of
 * PDF rendering, so the help test checks only that the manual's whole file reaches it.
 */
package ir.syvavio.antitheft.app.feature.support.ui

import ir.syvavio.antitheft.app.LaunchedAppTest
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.SupportType
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.lastSms
import ir.syvavio.antitheft.app.model.Installer
import ir.syvavio.antitheft.app.storeDevice
import ir.syvavio.antitheft.app.storedProperties
import ir.syvavio.antitheft.app.tools.convertToPersianDate
import ir.syvavio.antitheft.app.waitFor
import android.graphics.pdf.PdfRenderer
import androidx.appcompat.app.AppCompatDelegate
import ir.syvavio.antitheft.app.core.model.enums.ThemeMode
import ir.syvavio.antitheft.app.tools.SharedPrefs
import android.os.ParcelFileDescriptor
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
// text is typed into popup dialogs, which Robolectric lays out only on a narrow window
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class SupportScreenTest : LaunchedAppTest() {
    private val id = storeDevice()

    private fun open(type: SupportType) {
        openDevice(id, "Profile")
        compose.waitUntilAtLeastOneExists(hasText(type.text), 10_000)
        compose.onNodeWithText(type.text).performClick()
    }

    /**
     * Takes the next intent the app started, so each call made after a click reads that click's
     * intent.
     */
    private fun startedActivity() = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity

    /**
     * Finds the field by its label and appends the text.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun aboutUsDialsTheCompanyAndOpensItsPages() {
        open(SupportType.ABOUT_US)
        // The number shows in Persian digits with a dash, and the dial intent carries it in Latin
        // digits without one.
        compose.onNodeWithText("۰۹۰۰-۱۲۳۴۵۶۷").performClick()
        assertEquals(Intent.ACTION_DIAL to "tel:09001234567", startedActivity().let { it.action to it.dataString })
        compose.onNodeWithText("www.vendor.example").performClick()
        assertEquals(Intent.ACTION_VIEW to "https://www.vendor.example", startedActivity().let { it.action to it.dataString })
        compose.onNodeWithText("@vendor_page").performClick()
        assertEquals("https://www.instagram.com/vendor_page", startedActivity().dataString)
    }

    @Test
    fun theSavedInstallerIsShownLockedAndItsPhoneDials() {
        open(SupportType.INSTALLER_INFO)
        type("نام و نام خانوادگی", "علی")
        type("شماره تماس", "09120000000")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        // Confirming stores both fields as one Installer, and the test waits for that before
        // closing the activity.
        waitFor(compose) { storedProperties(id).installer == Installer("علی", "09120000000") }
        scenario?.close()
        open(SupportType.INSTALLER_INFO)
        compose.waitUntilAtLeastOneExists(hasText("علی"), 10_000)
        // After reopening, the two saved fields show locked, each with an edit icon.
        assertEquals(2, compose.onAllNodes(hasContentDescription("ویرایش")).fetchSemanticsNodes().size)
        // a locked field can't be edited: tapping it dials
        compose.onNode(hasText(LatinAndPersian().engToPersian("09120000000"))).performClick()
        assertEquals(Intent.ACTION_DIAL to "tel:09120000000", startedActivity().let { it.action to it.dataString })
    }

    @Test
    fun aSixDigitSerialIsSentAndStoredWithTodaysDateAndAShortOneIsRefused() {
        val label = "شماره سریال گارانتی (۶ رقمی)"
        open(SupportType.GUARANTEE_SERIAL)
        type(label, "12345")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        // A five-digit serial gets a toast and no SMS is sent, so lastSms stays null.
        waitFor(compose) { ShadowToast.getTextOfLatestToast() == "شماره سریال دستگاه باید ۶ رقم باشد" }
        assertNull(lastSms())

        // Tapping the option again reopens the dialog, where the short serial is replaced.
        compose.onNodeWithText(SupportType.GUARANTEE_SERIAL.text).performClick()
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement("123456")
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        val sms = lastSms()
        assertEquals("+981000125126" to "123456", sms.destinationAddress to sms.text)
        // Fires the SMS's saved sent intent with RESULT_OK, as the platform does after a
        // successful send; the stored guarantee data is then awaited.
        context.sendOrderedBroadcast(shadowOf(sms.sentIntent).savedIntent, null, null, null, Activity.RESULT_OK, null, null)
        // Only the part of the Persian date after its first space is compared, matched against the
        // end of registerDate.
        val today = convertToPersianDate(Date()).substringAfter(" ")
        waitFor(compose) { storedProperties(id).guaranteeInfo?.registerDate?.endsWith(today) == true }
        assertEquals("123456", storedProperties(id).guaranteeInfo?.guaranteeCode)
        compose.onNodeWithText(SupportType.GUARANTEE_SERIAL.text).performClick()
        // The reopened dialog shows that date in Persian digits.
        compose.waitUntilAtLeastOneExists(hasText(LatinAndPersian().engToPersian(today), substring = true), 10_000)
    }

    @Test
    fun theStoredDarkModeIsAppliedAtStartAndKeptByTheTab() {
        // Stored before the app opens, so the theme is read at start.
        SharedPrefs.setInt("theme_mode", ThemeMode.DARK.value, context)
        try {
            open(SupportType.ABOUT_US)
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            assertEquals(ThemeMode.DARK.value, SharedPrefs.getInt("theme_mode", context))
        } finally {
            // The default night mode is process-wide, so it is restored even when an assertion
            // fails.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    /** Robolectric has no PDF engine: this renderer only notes the size of the file it is given. */
    @Implements(PdfRenderer::class)
    class ShadowPdfRenderer {
        @Implementation
        fun __constructor__(input: ParcelFileDescriptor) {
            // statSize gives the byte size of the file the renderer receives.
            openedSize = input.statSize
        }

        /**
         * Zero pages, so no page is rendered.
         */
        @Implementation
        fun getPageCount() = 0

        @Implementation
        fun close() {}

        companion object {
            /**
             * Kept in the companion so the test can read it without a reference to the shadow
             * instance Robolectric creates.
             */
            var openedSize = 0L
        }
    }

    @Test
    @Config(shadows = [ShadowPdfRenderer::class])
    fun helpShowsTheManual() {
        open(SupportType.HELP)
        waitFor(compose) { ShadowPdfRenderer.openedSize > 0 }
        // The size must equal the byte count of the bundled manual asset, which shows the whole
        // file reached the renderer.
        assertEquals(context.assets.open("TD6000.pdf").use { it.readBytes().size }.toLong(), ShadowPdfRenderer.openedSize)
    }
}
