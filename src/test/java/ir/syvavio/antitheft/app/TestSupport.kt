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

/** The SMS_RECEIVED broadcast the phone sends for a text from [sender]: one 3GPP SMS-DELIVER PDU per 70 UCS-2 characters. */
fun smsReceivedIntent(sender: String, text: String): android.content.Intent {
    val digits = sender.removePrefix("+")
    val address = (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2).map { (it[1].toString() + it[0]).toInt(16).toByte() }
    val pdus = text.chunked(70).map { part ->
        val body = part.toByteArray(Charsets.UTF_16BE)
        (byteArrayOf(0x00, 0x04, digits.length.toByte(), 0x91.toByte()) + address.toByteArray() +
            byteArrayOf(0x00, 0x08) + ByteArray(7) { 0x11 } + byteArrayOf(body.size.toByte()) + body)
    }
    return android.content.Intent("android.provider.Telephony.SMS_RECEIVED")
        .putExtra("pdus", pdus.toTypedArray<Any>())
        .putExtra("format", "3gpp")
}
