package ir.syvavio.antitheft.app

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import ir.syvavio.antitheft.app.database.TirajehDatabase
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowLooper
import android.telephony.SmsManager
import com.google.gson.Gson
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** getDatabase keeps one instance per process: each test starts from a fresh file. */
fun forgetDatabase() {
    // The static INSTANCE field is read by reflection. The old instance is closed before the field
    // is cleared, so its file is released before a new one opens.
    val field = TirajehDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as TirajehDatabase?)?.close()
    field.set(null, null)
}

fun database(): TirajehDatabase = TirajehDatabase.getDatabase(ApplicationProvider.getApplicationContext())

/** Stores a device with its properties (SIM 09123456789, PIN 1234 unless given); returns its id. */
fun storeDevice(
    name: String = "villa",
    properties: DeviceProperties = DeviceProperties("09123456789", 0, "MCI", "VILLA", "1234"),
    type: Int = 0
): Int = runBlocking {
    // The device row is stored first because its generated id is the key of the properties row.
    val id = database().deviceDao().upsertDevice(Device(name = name, sortingMechanism = 0)).toInt()
    database().deviceSpecificDataDao().upsertDeviceSpecificData(DeviceSpecificData(id, type, Gson().toJson(properties)))
    id
}

fun storedProperties(id: Int): DeviceProperties = runBlocking {
    // first() takes the flow's current value, and runBlocking holds the test thread until it
    // arrives.
    Gson().fromJson(database().deviceSpecificDataDao().getPropertiesWithId(id).first(), DeviceProperties::class.java)
}

/** The last text the phone's SmsManager sent. */
fun lastSms() = shadowOf(ApplicationProvider.getApplicationContext<android.content.Context>().getSystemService(SmsManager::class.java))
    .lastSentTextMessageParams

/**
 * Polls (running the main looper, and letting [compose] recompose when given) until [condition]
 * holds, for work done on background threads.
 */
fun waitFor(compose: ComposeTestRule? = null, condition: () -> Boolean) {
    // The limit is ten seconds of real time. Running past it makes check throw
    // IllegalStateException("timed out").
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        compose?.waitForIdle()
        // Sleeping between polls gives background threads time to finish and post their results.
        Thread.sleep(20)
    }
}

/** The next line the phone writes to the module over this socket, up to and with its "\r\n". */
fun ShadowBluetoothSocket.nextLine(compose: ComposeTestRule): String {
    var sent = ""
    // Each poll appends whatever bytes are buffered. If one read holds bytes past the first
    // "\r\n", they stay in the returned string.
    waitFor(compose) { sent += outputStreamSink.let { String(ByteArray(it.available()).also { b -> it.read(b) }) }; sent.endsWith("\r\n") }
    return sent
}

/** The module sends [line] to the phone over this socket. */
fun ShadowBluetoothSocket.says(line: String) = inputStreamFeeder.write((line + "\n").toByteArray())

/**
 * [sender] answers [text] once the phone has logged the command it last sent to device [deviceId]:
 * a real device never replies before that, and the screens that wait for a confirmation read the
 * newest log.
 */
fun replyToLastCommand(deviceId: Int, text: String, sender: String = "+989123456789") {
    // The command is read before waiting, so an SMS sent meanwhile does not change which log entry
    // is awaited.
    val command = lastSms().text
    // Matches once any log of the device has the command text somewhere in its logJson.
    waitFor { runBlocking { database().deviceLogsDao().getDeviceLogs(deviceId).first() }.any { command in it.logJson } }
    ApplicationProvider.getApplicationContext<Context>().sendBroadcast(smsReceivedIntent(sender, text))
}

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
    // Digit pairs are swapped into semi-octets: "989123456789" gives 0x89 0x19 0x32 0x54 0x76
    // 0x98. An odd count is padded with F, so "12345" becomes 21 43 F5.
    val address = (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2).map { (it[1].toString() + it[0]).toInt(16).toByte() }
    // 70 characters encode to at most 140 UTF-16BE bytes, which fits one octet. toByte turns 140
    // into -116, but the bits are the same.
    val pdus = text.chunked(70).map { part ->
        val body = part.toByteArray(Charsets.UTF_16BE)
        (byteArrayOf(0x00, 0x04, digits.length.toByte(), 0x91.toByte()) + address.toByteArray() +
            byteArrayOf(0x00, 0x08) + ByteArray(7) { 0x11 } + byteArrayOf(body.size.toByte()) + body)
    }
    // Array<Any> makes the extra an Object[] of byte arrays, one per part.
    return android.content.Intent("android.provider.Telephony.SMS_RECEIVED")
        .putExtra("pdus", pdus.toTypedArray<Any>())
        .putExtra("format", "3gpp")
}

/**
 * A test that starts MainActivity itself, from a fresh database with every permission granted;
 * the activity is closed and the database forgotten after each test.
 */
abstract class LaunchedAppTest {
    /**
     * JUnit builds a new instance for each test, and this runs before the rule and the test. No
     * earlier database or permission state carries over.
     */
    init {
        forgetDatabase()
        grantAllPermissions()
    }

    /**
     * The empty rule starts no activity, so data can be stored before launch is called.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected var scenario: ActivityScenario<MainActivity>? = null
    protected fun text(id: Int) = context.getString(id)

    /**
     * The scenario is kept so closeApp can close the activity.
     */
    protected fun launch(intent: Intent = Intent(context, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    /** Opens device [id] on its [tab], as a notification does. */
    protected fun openDevice(id: Int, tab: String) = launch(
        Intent(context, MainActivity::class.java).putExtra("navigateTo", "deviceDetails").putExtra("deviceId", id).putExtra("targetTab", tab)
    )

    /** Opens device [id] on its [tab] and presses the button labelled [label] once it is enabled. */
    @OptIn(ExperimentalTestApi::class)
    protected fun pressOnTab(id: Int, tab: String, label: Int) {
        openDevice(id, tab)
        // The description must match "<imgBtnDescription>: <label>" exactly, separator included.
        val button = hasContentDescription(text(R.string.imgBtnDescription) + ": " + text(label))
        // Waits up to 10 s for a match that is also enabled. Clicking while the button is still
        // disabled would do nothing.
        compose.waitUntilAtLeastOneExists(button and isEnabled(), 10_000)
        compose.onNode(button).performClick()
    }

    /**
     * Does [action] with the test clock held, then lets it run a frame per 100 ms: the Bluetooth
     * and Jack screens give the stored properties 300 ms to load (on the database's own thread)
     * before they decide that no module is stored.
     */
    protected fun slowly(frames: Int = 10, action: () -> Unit) {
        // With autoAdvance off, frames move only when advanced below. It is turned back on
        // afterwards so later waits run the clock again.
        compose.mainClock.autoAdvance = false
        action()
        // Each frame moves test time by one frame but sleeps 100 ms of real time. Ten frames give
        // the database thread about a second, past the 300 ms the screens allow.
        repeat(frames) { compose.mainClock.advanceTimeByFrame(); Thread.sleep(100); ShadowLooper.idleMainLooper() }
        compose.mainClock.autoAdvance = true
    }

    @After
    fun closeApp() {
        // The activity is closed before the database is forgotten, so nothing still running uses
        // the instance after it is closed.
        scenario?.close()
        forgetDatabase()
    }
}
