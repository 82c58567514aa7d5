package ir.syvavio.antitheft.app

import android.Manifest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import ir.syvavio.antitheft.app.database.TirajehDatabase
import org.robolectric.Shadows.shadowOf

/** getDatabase keeps one instance per process: each test starts from a fresh file. */
fun forgetDatabase() {
    val field = TirajehDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as TirajehDatabase?)?.close()
    field.set(null, null)
}

fun database(): TirajehDatabase = TirajehDatabase.getDatabase(ApplicationProvider.getApplicationContext())

fun grantAllPermissions() {
    shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(
        Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS
    )
}

fun AndroidComposeTestRule<*, *>.text(id: Int): String = activity.getString(id)

/** Waits (advancing the clock) until some node shows this text. */
@OptIn(ExperimentalTestApi::class)
fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntilAtLeastOneExists(hasText(text, substring = substring), 10_000)
