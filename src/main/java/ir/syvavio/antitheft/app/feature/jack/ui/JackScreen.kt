/*
 * Shows one jack device's Bluetooth control panel. The device's stored JSON properties are parsed
 * with Gson into DeviceProperties, which supplies the MAC address and pin for connecting, plus the
 * phone number and pins that begin every command. A keyed effect waits for those properties to
 * load, then either opens the Bluetooth selection screen when no address is stored or connects
 * when the link is down. Each of the four ActionButtons sets currentCommand, sends its code
 * through sendAndSaveStatus and saves a new deviceStatus. Incoming replies clear currentCommand,
 * which together with connectionState decides the blur and which loading overlay appears.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import ir.syvavio.antitheft.app.core.model.enums.DeviceType
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.ConnectionState
import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.tools.bluetooth.BluetoothConnectionManager
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.tools.toDisplayableBluetoothMessage
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.ui.tools.buttons.CustomButton
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.LoadingDialogOverlay
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import kotlinx.coroutines.delay
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds

/**
 * صفحه نمایش و مدیریت دستگاه جک
 *
 * این صفحه شامل:
 * - اتصال خودکار و مدیریت دستی Bluetooth
 * - کنترل رله‌ها (نمایش آخرین پیام Bluetooth)
 * - دسترسی به لیست Bluetooth
 * - مدیریت حالت‌های مختلف دستگاه
 * - Loading dialog برای اتصال و ارسال دستور
 *
 * @param deviceId شناسه دستگاه
 * @param navController کنترلر ناوبری صفحه فرعی
 * @param parentNavController کنترلر ناوبری والد
 * @param context Context برنامه اندروید
 * @param tirajehDatabase instance پایگاه داده
 * @param bluetoothVM ViewModel مدیریت Bluetooth
 */
@Composable
fun JackScreen(
    deviceId: Int,
    navController: NavController,
    parentNavController: NavController,
    context: Context,
    tirajehDatabase: TirajehDatabase,
    bluetoothVM: BluetoothConnectionViewModel
) {
    // تگ برای لاگ‌های این صفحه
    val TAG = "JackBTScreen"

    // لاگ شروع صفحه با deviceId
    LaunchedEffect(deviceId) {
        // Keyed on deviceId, so this runs once when the screen enters composition. It runs again
        // only if a different device id arrives while the screen stays composed.
        Log.d(TAG, "🎬 JackScreen started for device: $deviceId")
    }

    // ========================================
    // ✅ 1. Context و Gson
    // ========================================

    // Context اندروید برای دسترسی به منابع سیستم
    val context = LocalContext.current

    // با دکمه بازگشت، اتصال قطع و به لیست دستگاه‌ها برگشته می‌شود
    BackHandler {
        // The Bluetooth link is closed before leaving. Navigation then goes through the parent
        // controller: popUpTo with inclusive removes the existing deviceList entry and everything
        // above it, and launchSingleTop stops a duplicate from being pushed. The parent back stack
        // therefore ends with exactly one deviceList on top.
        bluetoothVM.disconnect()
        parentNavController.navigate("deviceList") {
            popUpTo("deviceList") {
                inclusive = true
            }
            launchSingleTop = true
        }
    }

    // Gson برای serialize/deserialize کردن properties
    val gson = remember {
        // remember keeps a single Gson instance across recompositions. serializeNulls makes toJson
        // write null-valued fields as explicit nulls instead of dropping them, so the JSON saved
        // by sendAndSaveStatus still lists every field of DeviceProperties.
        com.google.gson.GsonBuilder()
            .serializeNulls() // حفظ مقادیر null در JSON
            .create()
    }

    // ========================================
    // ✅ 2. ViewModels
    // ========================================

    // Repository و factory مشترک برای ViewModel ها
    val deviceRepository = remember(tirajehDatabase) {
        // Keyed on the database instance, so the repository is rebuilt only when a different
        // database is passed in. It receives both DAOs, so one repository serves the device rows
        // and the device-specific data rows.
        DeviceRepository(
            tirajehDatabase.deviceDao(),
            tirajehDatabase.deviceSpecificDataDao()
        )
    }
    // One factory is shared by both viewModel() calls below. viewModel() returns an instance
    // already held by the current ViewModelStoreOwner, so the factory only creates a view model
    // when none of that class exists yet.
    val viewModelFactory = remember(deviceRepository) {
        DeviceViewModelFactory(deviceRepository)
    }

    // ViewModel مربوط به دستگاه‌ها
    val deviceViewModel: DeviceViewModel = viewModel(
        factory = viewModelFactory
    )

    // ViewModel مربوط به داده‌های خاص دستگاه
    val deviceSpecificViewModel: DeviceSpecificViewModel = viewModel(
        factory = viewModelFactory
    )

    // ========================================
    // ✅ 3. State ها
    // ========================================

    // وضعیت اتصال Bluetooth (DISCONNECTED, CONNECTING, CONNECTED)
    val connectionState by bluetoothVM.connectionState.collectAsStateWithLifecycle()

    // لیست پیام‌های دریافتی از Bluetooth
    val receivedMessages by bluetoothVM.receivedMessages.collectAsStateWithLifecycle()

    // شناسه دکمه انتخاب شده (برای نمایش selected state)
    var selectedDoorId by androidx.compose.runtime.remember {
        // Passed to every ActionButton as defaultSelectedId. A button draws the primary tint and
        // the tinted background only when its own id equals this value.
        androidx.compose.runtime.mutableStateOf("")
    }

    // آیا دستوری در حال ارسال است
    var currentCommand by remember { mutableStateOf(false) }

    // ========================================
    // ✅ 4. دریافت اطلاعات دستگاه
    // ========================================

    // دریافت اطلاعات دستگاه از DeviceViewModel
    val currentDevice by deviceViewModel.getDevice(deviceId)
        .collectAsStateWithLifecycle(null)

    // نام دستگاه
    val deviceName = currentDevice?.name ?: stringResource(R.string.unknownDevice)

    // دریافت properties اختصاصی دستگاه
    val specificDataJson by deviceSpecificViewModel.getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(null)

    // استخراج properties از JSON به صورت instance DeviceProperties
    val properties = remember(specificDataJson) {
        // Keyed on the raw JSON, so parsing happens once per distinct string, not on every
        // recomposition. While the properties flow has not emitted, specificDataJson is null and
        // the literal "{}" is parsed, so later lines can read properties.bluetooth and the pins
        // before the stored row arrives.
        gson.fromJson(specificDataJson ?: "{}", DeviceProperties::class.java)
    }

    // ========================================
    // ✅ 5. اطلاعات Bluetooth
    // ========================================

    // PIN کد سیستم
    val systemPIN = properties.pin

    // PIN کد کاربر
    val userPIN = properties.userPin

    // شماره همراه کاربر
    val userPhoneNumber = properties.userNumber

    // MAC Address دستگاه
    val deviceBToothAddress = properties.bluetooth.bMacAddress

    // ساخت پیام پایه Bluetooth (فرمت: mobile-pin-userPin)
    val baseMessage = "$userPhoneNumber-$systemPIN-$userPIN-"

    // پایان هر دستور Bluetooth
    val commandSuffix = "\r\n"

    // ========================================
    // ✅ 6. اتصال خودکار
    // ========================================

    // با تغییر MAC address، اتصال Bluetooth را مدیریت می‌کند
    LaunchedEffect(deviceBToothAddress, specificDataJson == null) {
        // Restarts, cancelling any pending run, whenever the MAC address changes or the JSON
        // switches between null and loaded. For example, on first composition the JSON is null, so
        // the run waits 300 ms and returns. When the row arrives, the second key flips to false,
        // and the new run sees a real address even if the address string itself did not change.
        Log.d(TAG, "🔄 LaunchedEffect triggered - MAC: '${properties.bluetooth.bMacAddress}'")

        // تاخیر کوتاه پیش از بررسی آدرس
        delay(300.milliseconds)
        // Without this return, the object parsed from "{}" would look like a device with a blank
        // address, and the screen would jump to the selection screen before the real row had been
        // read.
        if (specificDataJson == null) return@LaunchedEffect // the stored properties have not loaded yet

        // اگر MAC آدرس ندارد، صفحه انتخاب Bluetooth را باز کن
        if (properties.bluetooth.bMacAddress.isBlank()) {
            Log.w(TAG, "⚠️ No MAC address found, navigating to select screen")

            // A blank stored address sends the user to pick a device. popUpTo the graph's start
            // destination (not inclusive) clears every entry above the start destination, and
            // launchSingleTop avoids stacking a second selection screen if one is already on top.
            navController.navigate("jackBluetoothSelectScreen/${deviceId}") {
                popUpTo(navController.graph.startDestinationId)
                launchSingleTop = true
            }
        } else {
            Log.d(TAG, "✅ MAC address found: ${properties.bluetooth.bMacAddress}")

            // اگر اتصال وصل نباشه وصل بشه.
            if (connectionState == ConnectionState.DISCONNECTED) {
                Log.d(TAG, "🔗 Attempting auto-connect to: ${properties.bluetooth.bMacAddress}")
                // Connects only from DISCONNECTED, so a rerun of this effect during CONNECTING or
                // CONNECTED does not start a second attempt. connectionState is not a key of this
                // effect, so the value compared is the one from the composition that launched this
                // run.
                bluetoothVM.connect(properties.bluetooth.bMacAddress, properties.bluetooth.bPin)
            } else {
                Log.d(TAG, "ℹ️ Already connected or connecting")
            }
        }
    }

    // لاگ تغییرات connection state
    LaunchedEffect(connectionState) {
        // Keyed on the state value itself, so one log line is written per distinct transition
        // rather than per recomposition.
        Log.d(TAG, "📊 Connection state changed to: $connectionState")
    }

    // ========================================
    // ✅ 7. مدیریت پیام‌های دریافتی و dialog
    // ========================================

    // وقتی پیام جدید می‌رسد، dialog را ببند (موفقیت)
    LaunchedEffect(receivedMessages) {
        // Reruns whenever the flow emits a list that is not equal to the previous one. Only the
        // newest element is inspected, so if several messages arrive between recompositions, the
        // earlier ones never reach this check. An empty list does nothing.
        receivedMessages.lastOrNull()?.let { incomingMsg ->
            Log.d(TAG, "📨 Raw message: '$incomingMsg'")
            // Kotlin's toByteArray encodes as UTF-8 and joinToString separates with ", ". A reply
            // "OK\r\n" is logged as "79, 75, 13, 10", which shows the line endings that the
            // display text hides.
            Log.d(TAG, "📨 Message bytes: ${incomingMsg.toByteArray().joinToString { it.toString() }}")

            // با دریافت هر پیام غیرخالی dialog بسته می‌شود
            if (incomingMsg.isNotBlank()) {
                // Any non-blank reply clears the sending flag, so the command dialog closes
                // whether or not the reply is an acknowledgement. A whitespace-only reply such as
                // a bare "\r\n" leaves the dialog open until it is cancelled or auto-dismissed
                // after 5 seconds.
                currentCommand = false
            }

            // ---- مدیریت OK (مقایسه بدون whitespace) ----
            val cleaned = incomingMsg
                .trim()
                .replace("\r", "")   // حذف carriage return
                .replace("\n", "")   // حذف line feed
                .replace(" ", "")    // حذف فاصله
                .lowercase(Locale.ROOT)

            // The cleaned form is used only for matching and logging. For example, " O K\r\n" is
            // trimmed to "O K", loses its space to become "OK", and is lowercased to "ok". Both
            // carriage return and line feed are removed explicitly, because trim only strips them
            // at the ends.
            Log.d(TAG, "🧹 Cleaned message: '$cleaned'")

            // This is a substring test, not equality. A reply such as "Door OK" becomes "doorok"
            // and counts as success, clears the flag a second time (harmlessly), and shows the
            // success toast. The toast appears once per matching message that reaches this effect.
            if (cleaned.contains("ok")) {
                Log.d(TAG, "✅ OK received - Dismissing dialog")
                currentCommand = false
                ToastMaker.show(context, "دستور با موفقیت انجام شد ✓")
            }
        }
    }

    // ========================================
    // ✅ 8. layout اصلی صفحه
    // ========================================
    val screenModifier =
        if (connectionState == ConnectionState.CONNECTING || currentCommand) {
            // هنگام اتصال یا ارسال دستور، پس‌زمینه تار و تیره می‌شود
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Modifier.blur only renders on Android 12 (API 31, S) and above. Older versions
                // get no blur, so they use a darker 50% black layer instead of 20% to push the
                // content back behind the dialog. The 70 dp bottom padding is the same in all
                // three branches, so the layout does not shift when a dialog appears or
                // disappears.
                Modifier
                    .fillMaxSize()
                    .padding(bottom = 70.dp)
                    .blur(30.dp)
                    .background(Color.Black.copy(alpha = 0.20f))
            } else {
                Modifier
                    .fillMaxSize()
                    .padding(bottom = 70.dp)
                    .background(Color.Black.copy(alpha = 0.50f))
            }
        } else {
            // No connection attempt and no pending command, so the content is drawn without blur
            // or dimming.
            Modifier
                .fillMaxSize()
                .padding(bottom = 70.dp)
        }
    // The state-dependent modifier wraps only the page content. The LoadingDialogOverlay calls
    // further down are composed after this box, not inside it, so the dialogs themselves stay
    // sharp and undimmed.
    BackgroundBox(
        modifier = screenModifier
    ){
        // Column اصلی صفحه
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // لوگوی صفحه
            TopScreenLogo()

            // Column داخلی با رنگ و shape
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                    .background(
                        if (isSystemInDarkTheme()) {
                            // The background is chosen from the system dark-mode setting at each
                            // composition, as are the icon variants of the buttons below.
                            AddDevBgDark // Theme تاریک
                        } else {
                            AddDevBg // Theme روشن
                        }
                    )
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // کانتنت با انیمیشن
                TransitionAwareContent {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(24.dp))

                        // ========================================
                        // حالت عدم اتصال - نمایش خطا و دکمه تلاش مجدد
                        // ========================================
                        if (connectionState != ConnectionState.CONNECTED) {
                            // Shown for every state except CONNECTED. The else branch covers any
                            // other ConnectionState value with the "unknown" text. Only CONNECTING
                            // is drawn in blue, and every other non-connected state is drawn in
                            // red.
                            Text(
                                text = when (connectionState) {
                                    ConnectionState.CONNECTING -> "در حال اتصال..."
                                    ConnectionState.DISCONNECTED -> "عدم اتصال"
                                    else -> "نامشخص"
                                },
                                color = if(connectionState == ConnectionState.CONNECTING) Color.Blue else Color.Red
                            )

                            // The retry button below reads the MAC address and pin from the
                            // currently parsed properties at tap time. It is disabled while
                            // CONNECTING, so repeated taps cannot start overlapping attempts.
                            Spacer(Modifier.height(16.dp))

                            // دکمه تلاش مجدد اتصال
                            CustomButton(
                                text = stringResource(R.string.retryConnection),
                                onClick = {
                                    Log.d(TAG, "🔄 Retry connection button clicked")
                                    bluetoothVM.connect(
                                        properties.bluetooth.bMacAddress,
                                        properties.bluetooth.bPin
                                    )
                                },
                                enabled = connectionState != ConnectionState.CONNECTING
                            )
                        } else {
                            // ========================================
                            // حالت اتصال موفق - نمایش آخرین پیام و دکمه‌های کنترل
                            // ========================================

                            // عنوان وضعیت اتصال
                            Text(
                                text = "متصل ✅",
                                color = Color.Green
                            )

                            // The reply text below shows the newest message after
                            // toDisplayableBluetoothMessage. The fixed prompt appears both when no
                            // message exists (lastOrNull gives null) and when the converted text
                            // is empty (ifEmpty).
                            Spacer(Modifier.height(24.dp))

                            // نمایش آخرین پیام دریافتی از Bluetooth
                            Text(
                                text = receivedMessages.lastOrNull()
                                    ?.toDisplayableBluetoothMessage()
                                    ?.ifEmpty { "پاسخ آخر دستگاه در اینجا نمایش داده می‌شود" }
                                    ?: "پاسخ آخر دستگاه در اینجا نمایش داده می‌شود",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 24.dp),
                                color = Color.Red
                            )

                            Spacer(Modifier.height(24.dp))

                            // Every button follows the same path. It raises currentCommand first,
                            // so the blur and the sending dialog appear on the next recomposition.
                            // It then builds baseMessage + code + commandSuffix and passes
                            // sendAndSaveStatus the properties returned by updateDeviceState with
                            // "deviceStatus" set. With userNumber N, pin P and userPin U, the KY_B
                            // button sends "N-P-U-KY_B\r\n". If sending throws, sendAndSaveStatus
                            // catches it, so the dialog stays until a reply, a cancel or the
                            // 5-second auto-dismiss.
                            Column {
                                // ========================================
                                // Row دکمه‌های کنترل درب‌ها (باز / کورس)
                                // ========================================
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 24.dp),
                                    horizontalArrangement = Arrangement.SpaceEvenly,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // دکمه باز کردن یک درب (KY_B = Active)
                                    ActionButton(
                                        id = "KY_B",
                                        label = stringResource(R.string.singleDoor),
                                        imageRes = if (isSystemInDarkTheme()) {
                                            // Light mode uses the _day drawable and dark mode uses
                                            // the plain one. The same pattern applies to all four
                                            // buttons.
                                            R.drawable.single_door
                                        } else {
                                            R.drawable.single_door_day
                                        },
                                        defaultSelectedId = selectedDoorId,
                                        onClick = {
                                            Log.d(
                                                TAG,
                                                "🟢 Active button clicked, message: ${baseMessage + "KY_B" + commandSuffix}"
                                            )

                                            currentCommand = true

                                            // ساخت پیام دستور: mobile-pin-userPin-KY_B\r\n
                                            val command = baseMessage + "KY_B" + commandSuffix
                                            // بروزرسانی وضعیت دستگاه
                                            val updatedProps = properties.updateDeviceState(
                                                "deviceStatus",
                                                DeviceStatus.ACTIVE.value.toString()
                                            )
                                            sendAndSaveStatus(
                                                bluetoothVM,
                                                command,
                                                updatedProps,
                                                deviceId,
                                                gson,
                                                deviceSpecificViewModel
                                            )
                                        }
                                    )

                                    // دکمه باز کردن دو درب (KY_A = Half Active)
                                    ActionButton(
                                        id = "KY_A",
                                        label = stringResource(R.string.twoDoors),
                                        imageRes = if (isSystemInDarkTheme()) {
                                            // KY_A stores DeviceStatus.HALF_ACTIVE as the status
                                            // string. Otherwise its click path is identical to the
                                            // KY_B button's.
                                            R.drawable.dual_door
                                        } else {
                                            R.drawable.dual_door_day
                                        },
                                        defaultSelectedId = selectedDoorId,
                                        onClick = {
                                            Log.d(
                                                TAG,
                                                "🔘 Half Active button clicked, message: ${baseMessage + "KY_A" + commandSuffix}"
                                            )

                                            currentCommand = true

                                            // ساخت پیام دستور: mobile-pin-userPin-KY_A\r\n
                                            val command = baseMessage + "KY_A" + commandSuffix
                                            // بروزرسانی وضعیت دستگاه
                                            val updatedProps = properties.updateDeviceState(
                                                "deviceStatus",
                                                DeviceStatus.HALF_ACTIVE.value.toString()
                                            )
                                            sendAndSaveStatus(
                                                bluetoothVM,
                                                command,
                                                updatedProps,
                                                deviceId,
                                                gson,
                                                deviceSpecificViewModel
                                            )
                                        }
                                    )
                                }

                                // Row دکمه‌های حالت پارک / حرکت
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 24.dp),
                                    horizontalArrangement = Arrangement.SpaceEvenly,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // دکمه حالت پارک (KY_D = Inactive)
                                    ActionButton(
                                        id = "KY_D",
                                        label = stringResource(R.string.parkRelay),
                                        imageRes = if (isSystemInDarkTheme()) {
                                            // KY_D stores DeviceStatus.INACTIVE as the status
                                            // string.
                                            R.drawable.parking_relay
                                        } else {
                                            R.drawable.parking_relay_day
                                        },
                                        defaultSelectedId = selectedDoorId,
                                        onClick = {
                                            Log.d(
                                                TAG,
                                                "🔴 Inactive button clicked, message: ${baseMessage + "KY_D" + commandSuffix}"
                                            )
                                            currentCommand = true

                                            // ساخت پیام دستور: mobile-pin-userPin-KY_D\r\n
                                            val command = baseMessage + "KY_D" + commandSuffix
                                            // بروزرسانی وضعیت دستگاه
                                            val updatedProps = properties.updateDeviceState(
                                                "deviceStatus",
                                                DeviceStatus.INACTIVE.value.toString()
                                            )
                                            sendAndSaveStatus(
                                                bluetoothVM,
                                                command,
                                                updatedProps,
                                                deviceId,
                                                gson,
                                                deviceSpecificViewModel
                                            )
                                        }
                                    )

                                    // دکمه حالت حرکت (KY_C = Inactive)
                                    ActionButton(
                                        id = "KY_C",
                                        label = stringResource(R.string.moving),
                                        imageRes = if (isSystemInDarkTheme()) {
                                            // KY_C also stores DeviceStatus.INACTIVE, so after
                                            // either KY_D or KY_C the saved deviceStatus is the
                                            // same value. Only the command code sent to the device
                                            // differs.
                                            R.drawable.assas_keshi
                                        } else {
                                            R.drawable.assas_keshi_day
                                        },
                                        defaultSelectedId = selectedDoorId,
                                        onClick = {
                                            Log.d(
                                                TAG,
                                                "🔴 Inactive button clicked, message: ${baseMessage + "KY_C" + commandSuffix}"
                                            )

                                            currentCommand = true

                                            // ساخت پیام دستور: mobile-pin-userPin-KY_C\r\n
                                            val command = baseMessage + "KY_C" + commandSuffix
                                            // بروزرسانی وضعیت دستگاه
                                            val updatedProps = properties.updateDeviceState(
                                                "deviceStatus",
                                                DeviceStatus.INACTIVE.value.toString()
                                            )
                                            sendAndSaveStatus(
                                                bluetoothVM,
                                                command,
                                                updatedProps,
                                                deviceId,
                                                gson,
                                                deviceSpecificViewModel
                                            )
                                        }
                                    )
                                }
                            }
                        }

                        Spacer(Modifier.height(24.dp))

                        // دکمه رفتن به لیست Bluetooth
                        val pairedDevicesText = stringResource(R.string.bluetoothList)

                        // Unlike the automatic navigation in the connection effect, this call has
                        // no popUpTo or launchSingleTop and does not disconnect. JackScreen stays
                        // on the back stack beneath the selection screen, and the current link
                        // stays open.
                        CustomButton(
                            text = pairedDevicesText,
                            onClick = {
                                Log.d(TAG, "📋 Bluetooth list button clicked")
                                navController.navigate("jackBluetoothSelectScreen/${deviceId}")
                            }
                        )
                    }
                }
            }
        }
    }


    // ========================================
    // ✅ 9. Loading Dialog ها
    // ========================================

    // Dialog برای اتصال
    if (connectionState == ConnectionState.CONNECTING && !currentCommand) {
        // Requires that no command is pending, while the sending dialog requires that one is. The
        // two overlays are therefore never shown together, and the sending dialog takes precedence
        // during a connection attempt. Cancelling this dialog calls disconnect on the view model.
        val connectingForBT = stringResource(R.string.waitingForBT)
        LoadingDialogOverlay(
            text = connectingForBT,
            onCancel = {
                Log.d("JackBTScreen", "❌ Connection dialog cancelled")
                bluetoothVM.disconnect()
            }
        )
    }

    // Dialog برای ارسال دستور
    if (currentCommand) {
        // Both the cancel and the timeout only clear currentCommand, which removes the blur and
        // this dialog. Neither calls into the Bluetooth view model, so a reply that arrives later
        // still runs the message effect and can still show the success toast.
        val sendingBT = stringResource(R.string.sendingBT)
        LoadingDialogOverlay(
            text = sendingBT,
            duration = 5000,  // ⭐ بستن خودکار بعد از 5 ثانیه
            onCancel = {
                Log.d("JackBTScreen", "❌ Command dialog cancelled")
                currentCommand = false
            },
            autoDismiss = {
                Log.d("JackBTScreen", "⏰ Command dialog auto dismissed")
                currentCommand = false
            }
        )
    }

}

// ========================================
// ✅ 10. ابزارک‌های کمکی
// ========================================

/**
 * تابع ارسال دستور و ساخت داده وضعیت دستگاه
 */
private fun sendAndSaveStatus(
    vm: BluetoothConnectionViewModel,
    command: String,
    updated: DeviceProperties,
    deviceId: Int,
    gson: Gson,
    deviceSpecificViewModel: DeviceSpecificViewModel
) {
    // Hands the command to the view model first, then saves the new status immediately, without
    // waiting for an "ok" reply. All steps share one try, so if sendCommand throws, nothing is
    // saved. If a later step throws, the command has already been handed over and the database
    // keeps its old status.
    Log.d("JackSettingsScreen", "📤 Sending command and saving status: '$command'")

    try {
        // ارسال دستور به Bluetooth
        vm.sendCommand(command)
        Log.d("JackSettingsScreen", "✅ Command sent to VM")

        // خواندن مقدار فعلی deviceType
        val deviceType = deviceSpecificViewModel.getDeviceType(deviceId).value ?: run {
            // Reads whatever value the holder returned by getDeviceType currently has. When that
            // value is null, DeviceType.JACK.value is written instead, so the saved row always
            // carries a device type.
            Log.w("JackSettingsScreen", "⚠️ DeviceType not available, using JACK")
            DeviceType.JACK.value
        }

        // تبدیل properties به JSON
        val jsonString: String = gson.toJson(updated)

        // The row is built from the device id, the resolved type and the JSON of the updated
        // properties. Because the Gson passed in serializes nulls, null-valued fields of
        // DeviceProperties appear in the stored text.
        deviceSpecificViewModel.upsertDeviceSpecificData(DeviceSpecificData(
            fkDeviceId = deviceId,
            deviceType = deviceType,
            properties = jsonString
        ))

        Log.d("JackSettingsScreen", "💾 Device data saved to database with deviceType: $deviceType")
    } catch (e: Exception) {
        // Only the exception message is logged, not the stack trace. The caller gets no signal of
        // failure, so the sending flag set by the button stays raised until a reply or the
        // dialog's cancel or timeout clears it.
        Log.e("JackSettingsScreen", "❌ Exception in sendAndSaveStatus: ${e.message}")
    }
}

/**
 * تابع ارسال دستور ساده (بدون ذخیره)
 */
private fun sendRelayCommand(
    vm: BluetoothConnectionViewModel,
    command: String
) {
    // Sends a command through the view model without touching the database, so the stored
    // deviceStatus stays as it was. Any exception from sendCommand is caught and only its message
    // is logged.
    Log.d("JackBTScreen1", "🔗 Sending relay command: '$command'")

    try {
        vm.sendCommand(command)
        Log.d("JackBTScreen1", "✅ Relay command sent")
    } catch (e: Exception) {
        Log.e("JackBTScreen1", "❌ Exception in sendRelayCommand: ${e.message}")
    }
}

// ========================================
// ✅ 11. Preview
// ========================================

/**
 * Preview برای تست رابط کاربری
 */
@Preview(showBackground = true)
@Composable
fun JackScreenPreview() {
    // Builds the real database and a real BluetoothConnectionManager from the preview context.
    // remember keeps a single manager and view model across preview recompositions.
    val navController = androidx.navigation.compose.rememberNavController()
    val context = androidx.compose.ui.platform.LocalContext.current
    val database = ir.syvavio.antitheft.app.database.TirajehDatabase.getDatabase(context)
    val bluetoothManager = remember { BluetoothConnectionManager(context) }
    val bluetoothViewModel = remember { BluetoothConnectionViewModel(bluetoothManager) }

    // The same NavController is passed for both navigation parameters, so the back handler and the
    // connection effect both act on this one controller. The preview renders device id 1.
    JackScreen(
        deviceId = 1 ,
        navController = navController,
        parentNavController = navController,
        context = context,
        tirajehDatabase = database,
        bluetoothVM = bluetoothViewModel
    )
}

// ========================================
// ✅ 12. Composable: دکمه عملیاتی قابل انتخاب
// ========================================

/**
 * دکمه عملیاتی با پشتیبانی از selection
 * شامل: آیکون و بکگراند رنگی
 */
@Composable
private fun ActionButton(
    id: String,
    label: String,
    imageRes: Int,
    defaultSelectedId: String,
    contentColor: Color? = null,
    iconSize: Dp = 164.dp,
    onClick: () -> Unit
) {
    // بررسی آیا دکمه انتخاب شده
    val isSelected = (id == defaultSelectedId)
    // اندازه جعبه = اندازه آیکون + 16dp padding
    val boxSize = iconSize + 16.dp

    // ✅ رنگ tint: رنگ داده‌شده، یا primary در حالت انتخاب
    val computedTint: ColorFilter? = when {
        // An explicit contentColor always wins over the selection state. Selection alone tints
        // with the theme primary color. With neither, no filter is applied and the drawable keeps
        // its own colors.
        contentColor != null -> ColorFilter.tint(contentColor) // رنگ ارائه‌شده
        isSelected -> ColorFilter.tint(MaterialTheme.colorScheme.primary) // رنگ primary وقتی انتخاب شده
        else -> null // بدون فیلتر
    }

    // Column شامل دکمه
    Column(
        modifier = Modifier.padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Box شامل آیکون و بکگراند
        val background = if (isSelected) {
            // A selected button gets the primary color at 12% alpha behind its icon, drawn in the
            // same 12 dp rounded shape. Otherwise the background is transparent, so only the image
            // is visible.
            MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
        } else {
            Color.Transparent
        }
        // boxSize is iconSize plus 16 dp, matching the 8 dp padding on each side, so the image at
        // iconSize exactly fills the inner area; with the default of 164 dp the box is 180 dp.
        // clickable comes before padding, so the whole box responds to taps. indication = null
        // removes the ripple, and the remembered interaction source belongs to this button
        // instance.
        Box(
            modifier = Modifier
                .size(boxSize)
                .background(
                    color = background,
                    shape = RoundedCornerShape(12.dp)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() }
                )
                .padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            // تصویر آیکون داخل Box
            androidx.compose.foundation.Image(
                painter = painterResource(imageRes),
                contentDescription = label,
                modifier = Modifier.size(iconSize),
                contentScale = ContentScale.Fit,
                colorFilter = computedTint
            )
        }
    }
}
