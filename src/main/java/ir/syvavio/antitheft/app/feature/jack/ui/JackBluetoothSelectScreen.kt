/*
 * Lets the user pick the Bluetooth module for one stored device, connect to it, and then move on
 * to the Jack home screen. On entry it lists the adapter's bonded devices and starts discovery. A
 * registered broadcast receiver appends each newly found device and keeps the scanning flag in
 * step with discovery. Tapping a device stores it and starts a connection through
 * `saveAndConnectBluetooth`. `LaunchedEffect` then watches `bluetoothVM.connectionState`,
 * navigating on CONNECTED or showing an error on DISCONNECTED. The list, the scan flags, the error
 * text and `isConnecting` are remembered `MutableState`s shared by the effects, the receiver, the
 * coroutines and the UI.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.ConnectionState
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.ui.navigation.jackScreen.JackBottomNavItem
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.TextColor
import ir.syvavio.antitheft.app.ui.theme.TextColorDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.tools.buttons.CustomButton
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.rememberDeviceSpecificViewModel
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reads `EXTRA_DEVICE` from a Bluetooth broadcast and returns null when the extra is absent. API
 * 33 and later use the typed overload, and older releases use the untyped one.
 */
internal fun Intent.getBluetoothDevice(): BluetoothDevice? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
    } else {
        // The suppression covers only this branch, which runs below API 33, where the typed
        // overload does not exist.
        @Suppress("DEPRECATION")
        getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
    }
}

/**
 * صفحه انتخاب دستگاه بلوتوث برای Jack
 * - بارگذاری لیست دستگاه‌های جفت شده (Bonded Devices)
 * - اسکن دستگاه‌های جدید (Discovery)
 * - نمایش وضعیت اسکن
 * - هدایت خودکار به صفحه اصلی بعد از اتصال موفق
 */
@SuppressLint("MissingPermission")
@Composable
fun JackBluetoothSelectScreen(
    deviceId: Int,
    navController: NavController,
    context: Context,
    tirajehDatabase: TirajehDatabase,
    bluetoothVM: BluetoothConnectionViewModel
) {
    // This sits in the composable body, so it logs on every recomposition, not only when the
    // screen is first shown.
    Log.d("JackBTSelectScreen", "🎬 JackBluetoothSelectScreen started for device: $deviceId")

    // The safe cast gives null when the service is unavailable. In that case the adapter is null,
    // the setup effect shows `bluetooth_off_error`, and `startDiscovery` does nothing.
    val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    val bluetoothAdapter = bluetoothManager?.adapter
    val tirajehDeviceVm = rememberDeviceSpecificViewModel(tirajehDatabase)
    val coroutineScope = rememberCoroutineScope()

    // State for connection status
    val connectionState by bluetoothVM.connectionState.collectAsStateWithLifecycle()

    // Set from `startDiscovery`'s return value and from the receiver's DISCOVERY_STARTED and
    // DISCOVERY_FINISHED actions. It drives the spinner and disables the refresh button.
    val isScanning = remember { mutableStateOf(false) }

    // Check if discovery has been started
    var hasDiscoveryStarted = remember { mutableStateOf(false) }

    // Starts as the bonded list, then grows through ACTION_FOUND with duplicates removed by
    // address. Refresh resets it to the bonded list, so devices found earlier disappear until
    // discovery reports them again.
    val devices = remember { mutableStateOf<List<BluetoothDevice>>(emptyList()) }
    // Shown in red above the list. It is cleared only when the user selects a device, so an
    // adapter error stays visible through refreshes.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Whether a connection attempt is in progress (blocks the UI)
    val isConnecting = remember { mutableStateOf(false) }

    // ✅ فقط وقتی کاربر انتخاب کرد و status = CONNECTED باشه
    LaunchedEffect(connectionState) {
        Log.d("JackBTSelectScreen", "📊 Connection state changed to: $connectionState")
        // Requiring `isConnecting` ties navigation to a connection started here. If the state is
        // already CONNECTED on entry, `isConnecting` is still false, so nothing happens until the
        // user taps a device.
        if (connectionState == ConnectionState.CONNECTED && isConnecting.value) {
            Log.d("JackBTSelectScreen", "🎉 Connection successful! Navigating to bluetooth screen")
            // Short delay before navigating
            delay(500.toDuration(DurationUnit.MILLISECONDS))
            // Any Home entry already on the back stack, along with entries above it, is popped
            // before Home is added. `launchSingleTop` keeps a second Home from being stacked.
            navController.navigate(JackBottomNavItem.Home.route) {
                popUpTo(JackBottomNavItem.Home.route) { inclusive = true }
                launchSingleTop = true
            }
            // Clearing the flag after navigating stops a later DISCONNECTED from being reported
            // here as a failed attempt.
            isConnecting.value = false
        } else if (connectionState == ConnectionState.DISCONNECTED && isConnecting.value) {
            Log.e("JackBTSelectScreen", "❌ Connection failed!")
            errorMessage.value = "اتصال برقرار نشد"
            isConnecting.value = false
        }
    }


    // Gson instance
    val gson = remember { GsonBuilder().serializeNulls().create() }

    // Collect properties from database
    val propertiesJson by tirajehDeviceVm.getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)
    // The parse reruns only when the JSON changes. Before the database emits, the value is null,
    // so `"{}"` is parsed and gives an object instead of null.
    val savedProperties = remember(propertiesJson) {
        gson.fromJson(propertiesJson ?: "{}", DeviceProperties::class.java)
    }

    // Function to start device discovery
    val startDiscovery = remember(bluetoothAdapter, coroutineScope) {
        {
            // Restarts discovery: any scan in progress is cancelled first. `hasDiscoveryStarted`
            // is set before the call, so the "no devices" text can appear even if `startDiscovery`
            // returns false. With a null adapter the lambda yields null, and both callers ignore
            // the result.
            Log.d("JackBTSelectScreen", "🔍 Starting device discovery...")
            if (bluetoothAdapter != null) {
                // Cancel any previous discovery
                if (bluetoothAdapter.isDiscovering) {
                    Log.d("JackBTSelectScreen", "🛑 Canceling previous discovery")
                    bluetoothAdapter.cancelDiscovery()
                }
                // `isScanning` takes the value returned by `startDiscovery`. The receiver can then
                // overwrite it when discovery actually starts or finishes.
                coroutineScope.launch {
                    hasDiscoveryStarted.value = true
                    val started = bluetoothAdapter.startDiscovery()
                    Log.d("JackBTSelectScreen", "Discovery started: $started")
                    isScanning.value = started
                }
            } else {
                null
            }
        }
    }

    // Load devices on screen entry
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition. A null or disabled adapter stops it before
        // any listing or discovery, leaving only the refresh button to try again.
        Log.d("JackBTSelectScreen", "🔍 Initial setup...")

        if (bluetoothAdapter == null) {
            Log.e("JackBTSelectScreen", "❌ Bluetooth adapter is null")
            errorMessage.value = context.getString(R.string.bluetooth_off_error)
            return@LaunchedEffect
        }

        if (!bluetoothAdapter.isEnabled) {
            Log.e("JackBTSelectScreen", "❌ Bluetooth is not enabled")
            errorMessage.value = context.getString(R.string.bluetooth_off_error)
            return@LaunchedEffect
        }

        Log.d("JackBTSelectScreen", "✅ Bluetooth adapter is available and enabled")

        // Get paired devices
        val pairedDevices = bluetoothAdapter.bondedDevices.toList()
        // Bonded devices appear at the top of the list. Discovered ones are appended after them by
        // the receiver.
        Log.d("JackBTSelectScreen", "📱 Found ${pairedDevices.size} paired devices")
        pairedDevices.forEach { device ->
            Log.d("JackBTSelectScreen", "  - ${device.name ?: "Unknown"} (${device.address})")
        }
        // Assigns a new list instead of mutating the old one, so Compose sees the change and
        // recomposes.
        devices.value = pairedDevices

        // Start discovering new devices only once
        if (!hasDiscoveryStarted.value) {
            // Discovery starts only after the bonded list is in place, so the receiver's duplicate
            // check can see bonded addresses.
            startDiscovery()
        }
    }

    // Receiver for Bluetooth actions
    val bluetoothReceiver = remember {
        // Kept in `remember` so the instance registered in `DisposableEffect` is the same one
        // unregistered in `onDispose`.
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        // A broadcast without a device extra is ignored instead of adding a null
                        // entry.
                        val device = intent.getBluetoothDevice() ?: return
                        Log.d("JackBTSelectScreen", "Found device: ${device.name ?: "Unknown"} (${device.address})")
                        // Duplicates are matched by MAC address. A bonded device that also shows
                        // up in discovery is listed once, and a device reported several times
                        // during one scan is added only once.
                        if (devices.value.none { it.address == device.address }) {
                            devices.value = devices.value + device
                        }
                    }
                    // These actions keep the spinner accurate when discovery ends on its own or is
                    // started elsewhere, not only through `startDiscovery`.
                    BluetoothAdapter.ACTION_DISCOVERY_STARTED -> isScanning.value = true
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> isScanning.value = false
                }
            }
        }
    }

    // ✅ ثبت receiver و cleanup با DisposableEffect
    DisposableEffect(Unit) {
        // Only the three actions handled by the receiver are subscribed, so `onReceive` sees
        // nothing else.
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        Log.d("JackBTSelectScreen", "📡 Registering broadcast receiver")
        // The flags overload exists from API 33. `RECEIVER_EXPORTED` lets the system's Bluetooth
        // broadcasts reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(bluetoothReceiver, filter)
        }

        // Leaving the screen both unregisters the receiver and cancels discovery, so scanning does
        // not keep running after the list is gone.
        onDispose {
            Log.d("JackBTSelectScreen", "Unregistering broadcast receiver")
            context.unregisterReceiver(bluetoothReceiver)
            bluetoothAdapter?.cancelDiscovery()
        }
    }

    // Handle device selection and start connection
    val onDeviceSelected: (BluetoothDevice) -> Job =
        remember(coroutineScope, savedProperties, tirajehDeviceVm, deviceId, bluetoothVM) {
            { device ->
                Log.d("JackBTSelectScreen", "📱 Device selected: ${device.name ?: "Unknown"} (${device.address})")
                // The lambda is recreated when `savedProperties` or the view models change, so a
                // tap always uses the latest parsed properties. `isConnecting` is raised before
                // anything else, which shows the dialog, blurs the content, blocks further taps
                // and enables the state handling in the connection effect.
                coroutineScope.launch {
                    isConnecting.value = true
                    errorMessage.value = null
                    try {
                        // The chosen module is stored in the device's Bluetooth info (bJson) before
                        // connect is called. If connect later fails, it stays saved.
                        saveAndConnectBluetooth(device, savedProperties, "JackBTSelectScreen", tirajehDeviceVm, deviceId, bluetoothVM, isConnecting, errorMessage)
                    } catch (e: Exception) {
                        // An exception from saving or connecting is shown as the error text.
                        // Clearing `isConnecting` closes the dialog unless the view model still
                        // reports CONNECTING.
                        Log.e("JackBTSelectScreen", "❌ Connection error: ${e.message}", e)
                        errorMessage.value = e.message
                        isConnecting.value = false
                    }
                }
            }
        }

    // Blur effect for the content while connecting
    val mainModifier = Modifier
        .fillMaxSize()
        .padding(bottom = 70.dp)
        .then(
            if (isConnecting.value || connectionState == ConnectionState.CONNECTING) {
                // Blur is drawn only on API 31 and later. Older releases get a darker translucent
                // overlay instead. Both apply during a local attempt and whenever the view model
                // reports CONNECTING.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Modifier.blur(30.dp).background(Color.Black.copy(alpha = 0.2f))
                } else {
                    Modifier.background(Color.Black.copy(alpha = 0.5f))
                }
            } else {
                Modifier
            }
        )

    // The 70 dp bottom padding in `mainModifier` is applied to the whole background, including the
    // logo and the rounded list panel.
    BackgroundBox(modifier = mainModifier) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TopScreenLogo()

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                        .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The title, status, device list and refresh button scroll together inside the
                    // rounded panel, while the logo stays above it.
                    TransitionAwareContent {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Spacer(Modifier.height(24.dp))

                            // Title
                            Text(
                                text = stringResource(R.string.selectBluetoothDevice),
                                style = customTypography.bodyMedium,
                                color = if (isSystemInDarkTheme()) TextColorDark else TextColor
                            )

                            Spacer(Modifier.height(16.dp))

                            // Status Messages
                            if (errorMessage.value != null) {
                                // The elvis fallback only satisfies the nullable type, since this
                                // branch runs only when a message is present.
                                Text(
                                    text = errorMessage.value ?: "",
                                    color = Color.Red
                                )
                                Spacer(Modifier.height(16.dp))
                            }

                            // Scanning state
                            if (isScanning.value) {
                                // The spinner takes priority. "No devices" appears only when not
                                // scanning, the list is empty and discovery has been started at
                                // least once.
                                CircularProgressIndicator()
                                Text(
                                    text = stringResource(R.string.scanningDevices),
                                    style = customTypography.bodyMedium,
                                    color = if (isSystemInDarkTheme()) TextColorDark else TextColor
                                )
                                Spacer(Modifier.height(8.dp))
                            } else if (devices.value.isEmpty() && hasDiscoveryStarted.value) {
                                // If the adapter was unavailable on entry, `hasDiscoveryStarted`
                                // stays false, so only the red error shows, not this text.
                                Text(
                                    text = stringResource(R.string.noDevicesFound),
                                    style = customTypography.bodyMedium,
                                    color = if (isSystemInDarkTheme()) TextColorDark else TextColor
                                )
                            }

                            // Device list
                            devices.value.forEach { device ->
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 8.dp)
                                        .border(
                                            BorderStroke(
                                                2.dp,
                                                if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
                                            ),
                                            RoundedCornerShape(48.dp)
                                        )
                                        .clickable(enabled = !isConnecting.value) {
                                            // Taps are disabled while a connection is in progress,
                                            // so a second attempt cannot overlap the first.
                                            onDeviceSelected(device)
                                        }
                                        .padding(16.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(
                                        text = device.name ?: "Unknown Device",
                                        style = customTypography.bodyLarge,
                                        color = if (isSystemInDarkTheme()) TextColorDark else TextColor,
                                        textAlign = TextAlign.Center
                                    )
                                    Text(
                                        text = device.address,
                                        style = customTypography.bodyLarge,
                                        color = if (isSystemInDarkTheme()) TextColorDark else TextColor,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }

                            // The refresh button below reloads the bonded devices and restarts
                            // discovery. It is enabled only while neither scanning nor connecting.
                            // With a null adapter it empties the list.
                            Spacer(Modifier.height(16.dp))

                            // Refresh Button
                            CustomButton(
                                text = stringResource(R.string.refresh),
                                onClick = {
                                    Log.d("JackBTSelectScreen", "🔄 Refresh button clicked")
                                    devices.value = bluetoothAdapter?.bondedDevices?.toList() ?: emptyList()
                                    startDiscovery()
                                },
                                enabled = !isScanning.value && !isConnecting.value
                            )

                            Spacer(Modifier.height(32.dp))
                        }
                    }
                }
            }
        }
    }

    // Connection Dialog - CANNOT be dismissed easily
    if (isConnecting.value || connectionState == ConnectionState.CONNECTING) {
        // Shown under the same condition as the blur. The empty `onDismissRequest` ignores back
        // presses and outside taps, so the cancel button is the only exit. Cancelling clears
        // `isConnecting`, but the dialog stays while the view model still reports CONNECTING. If
        // the resulting DISCONNECTED is observed after the flag is cleared, no failure message
        // appears.
        AlertDialog(
            onDismissRequest = { }, // ← بسته نشه
            title = { Text("🔄 در حال اتصال") },
            text = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp))
                    Spacer(Modifier.height(16.dp))
                    Text("لطفاً صبر کنید")
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        Log.d("JackBTSelectScreen", "❌ Connection cancelled by user")
                        bluetoothVM.disconnect()
                        isConnecting.value = false
                    } // ← کنسل کن
                ) {
                    // This button is the only way to close the dialog. It calls disconnect and
                    // clears isConnecting.
                    Text(stringResource(R.string.cancel))
                }
            }
        )
    }
}
