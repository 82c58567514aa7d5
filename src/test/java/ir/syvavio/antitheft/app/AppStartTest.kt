/*
 * Robolectric tests of how MainActivity starts. With nothing granted, the splash shows the app
 * name, and once the clock is past the splash the permission screen lists what is missing. With
 * every permission granted, the success screen shows and SmsListenerService is started. A VIEW
 * intent carrying an https link makes the activity start a browser view of the same URL and finish
 * at once. Expected texts are read from the activity's resources, so the assertions follow the
 * app's own strings.
 */
package ir.syvavio.antitheft.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ir.syvavio.antitheft.app.tools.sms.SmsListenerService

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves a string resource through the activity the rule launched, so it can only be called
     * once that activity exists.
     */
    private fun text(id: Int) = compose.activity.getString(id)

    @Test
    fun startsWithSplashThenAsksForMissingPermissions() {
        compose.onNodeWithText(text(R.string.app_name)).assertExists()
        // The check before this runs with the clock still at its start. Advancing the compose main
        // clock by 2500 ms is enough here to move past the splash.
        compose.mainClock.advanceTimeBy(2500)
        compose.onNodeWithText(text(R.string.requiredPermissions)).assertExists()
        // SEND_SMS is listed because this test grants nothing.
        compose.onNodeWithText(text(R.string.SEND_SMS)).assertExists()
        compose.onNodeWithText(text(R.string.grantPermissions)).assertExists()
    }

    @Test
    fun endsAtSuccessAndStartsTheSmsListenerWhenEverythingIsGranted() {
        // The rule has already launched the activity, but the clock has not yet passed the splash.
        // The grants therefore land before the screen that checks permissions is reached. The list
        // matches grantAllPermissions in the test support code.
        shadowOf(compose.activity.application).grantPermissions(
            android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS,
            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN,
            android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.POST_NOTIFICATIONS
        )
        compose.mainClock.advanceTimeBy(2500)
        compose.onNodeWithText(text(R.string.permissionsGranted)).assertExists()
        // nextStartedService takes the oldest service start not yet read, so the SMS listener must
        // be the first service started.
        assertEquals(SmsListenerService::class.java.name, shadowOf(compose.activity.application).nextStartedService.component?.className)
    }
}

@RunWith(RobolectricTestRunner::class)
class WebLinkStartTest {
    @Test
    fun webLinkOpensTheBrowserAndCloses() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"))
        // Only create() is run. The finish and the started view intent must both happen inside
        // onCreate.
        val activity = Robolectric.buildActivity(MainActivity::class.java, link).create().get()
        assertTrue(activity.isFinishing)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/page", opened.dataString)
    }
}
