/*
 * Lets the user pick a Bluetooth module for the device with the given deviceId and connect to it,
 * then moves on to that device's Bluetooth screen. On first entry it lists bonded devices named
 * with the TIRAJEH_ prefix, then starts a 12-second BLE scan and a classic discovery whose
 * callback and receiver are handed the same device-list state. Tapping a row passes the device,
 * the PIN derived from the stored properties and the shared state holders to
 * connectToSelectedDevice. A pairing receiver is registered with the discovery receiver. The
 * connection state collected from bluetoothVM then either navigates away or reports an error.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.ConnectionState
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.TextColor
import ir.syvavio.antitheft.app.ui.theme.TextColorDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.tools.buttons.CustomButton
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.model.Bluetooth
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reads the BluetoothDevice from EXTRA_DEVICE, using the typed overload on API 33 and later and
 * the older untyped one below it; it yields null when the intent carries no such extra.
 */
internal val Intent.bluetoothDevice: BluetoothDevice? get() {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
    }
}

/**
 * The context must be able to register broadcast receivers and return BLUETOOTH_SERVICE, and
 * bluetoothVM supplies the connection state that decides navigation.
 */
@Composable
fun BluetoothSelectScreen(
    deviceId: Int,
    navController: NavController,
    context: Context,
    tirajehDatabase: TirajehDatabase,
    bluetoothVM : BluetoothConnectionViewModel
) {
    // Only fromJson is called on this instance below, so it serves purely to parse the stored
    // properties JSON.
    val gson: Gson = GsonBuilder().serializeNulls().create()

    // The repository wraps the database's device and device-specific DAOs. viewModel() returns the
    // instance already held by the current ViewModelStoreOwner, so the factory only matters the
    // first time.
    val repository = DeviceRepository(
        tirajehDatabase.deviceDao(),
        tirajehDatabase.deviceSpecificDataDao()
    )

    val deviceModel: DeviceSpecificViewModel = viewModel(
        factory = DeviceViewModelFactory(repository)
    )

    // The safe cast and the nullable chain let a device without Bluetooth yield a null adapter and
    // scanner; the startup effect then shows the bluetooth-off error, and startLeScanning does
    // nothing.
    val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    val bluetoothAdapter = bluetoothManager?.adapter
    val bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner

    // 🔹 Coroutine Scope for async work
    val coroutineScope = rememberCoroutineScope()

    // ✅ 1. Collect State
    val connectionStateValue = bluetoothVM.connectionState.collectAsStateWithLifecycle()
    // The State object itself is also passed to connectToSelectedDevice, so that call can read
    // updates that arrive after it starts rather than a single snapshot.
    val connectionState by connectionStateValue

    // Collected with null as the initial value, so properties is parsed from "{}" until the first
    // emission arrives.
    val propertiesJsonState = deviceModel.getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(null)
    // Parsed again on every recomposition; falling back to "{}" means properties is never null
    // here, even before data arrives.
    val properties = gson.fromJson(propertiesJsonState.value ?: "{}", DeviceProperties::class.java)

    // ✅ 2. Compute Dynamic Values (Derived State)
    val rememberedPin = remember(properties) {
        // The stored pin with "11" appended, e.g. pin 1234 gives "123411". onDeviceSelected stores
        // it as the module's Bluetooth PIN, so the device's own pin stays as it is.
        properties.pin.toString() + "11"
    }

    // Only the length is logged, so the PIN value itself never reaches the log.
    Log.d("BTSelectScreen", "Bluetooth pairing PIN prepared (length=${rememberedPin.length})")

    // ✅ 3. Core State Variables
    // The screen's parts (receivers, scan callback, connect) share these holders.
    val isDiscoveringState = remember { mutableStateOf(false) }
    // The State objects are kept alongside the delegated vars because the receivers, callback and
    // helper calls take the holders and write to them outside this function.
    var isDiscovering by isDiscoveringState
    val isLeScanningState = remember { mutableStateOf(false) }
    var isLeScanning by isLeScanningState
    // Set only after the adapter check passes, which keeps "no devices found" hidden while
    // Bluetooth is off.
    var discoveryStarted by remember { mutableStateOf(false) }
    // Starts as the filtered bonded list and is replaced on refresh; the scan callback and
    // discovery receiver are given this same holder.
    val devicesState = remember { mutableStateOf(listOf<BluetoothDeviceInfo>()) }
    var devices by devicesState
    // Shown in red above the list; nothing in this function sets it back to null.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // Limits the navigation effect to attempts made here, disables row taps and refresh, and shows
    // the loading dialog.
    val isConnectingState = remember { mutableStateOf(false) }
    var isConnecting by isConnectingState
    // Shared with the pairing receiver and connectToSelectedDevice; the dialog's timeout and
    // cancel handlers reset it to null.
    val pendingBondAddress = remember { mutableStateOf<String?>(null) }

    // ✅ 4. Persistent Receivers
    val leScanCallback = remember { LeScanCallback(devicesState, "BTSelectScreen", isLeScanningState) }

    // One instance for the whole composition, so the object unregistered on disposal is the one
    // that was registered.
    val classicReceiver = remember { ClassicDiscoveryReceiver(devicesState, isDiscoveringState) }

    // Answers the pairing request of the chosen device with the PIN and connects once it is bonded.
    val pairingReceiver = remember(rememberedPin) {
        // Keyed on rememberedPin, so a changed PIN builds a new receiver, and the DisposableEffect
        // keyed on it swaps the registration.
        PairingRequestReceiver(
            "BTSelectScreen", rememberedPin, coroutineScope, pendingBondAddress, bluetoothVM, isConnectingState, errorState
        )
    }

    // Starts a BLE scan that stops itself after 12 seconds
    fun startLeScanning() {
        // The guard stops a second scan from starting while one runs; with no scanner,
        // isLeScanning stays false.
        if (bluetoothLeScanner != null && !isLeScanning) {
            Log.d("BTSelectScreen", "🔵 Starting BLE scan...")
            // Null filters let every advertiser be reported; low-latency mode trades battery for
            // faster results.
            bluetoothLeScanner.startScan(
                null,
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                leScanCallback
            )
            isLeScanning = true
            // The timer runs in the composition's scope, so it is cancelled if the screen leaves
            // first. The isLeScanning check skips stopping a scan that has already ended.
            coroutineScope.launch {
                delay(12000)
                if (isLeScanning) {
                    bluetoothLeScanner.stopScan(leScanCallback)
                    isLeScanning = false
                    Log.d("BTSelectScreen", "🔵 BLE scan stopped (timeout)")
                }
            }
        }
    }

    // ✅ 5. Lifecycle & Registration (DisposableEffect)
    // This runs ONCE when the screen is created, and cleans up when it's destroyed.
    DisposableEffect(pairingReceiver) {
        // 1. Register Classic Receiver
        val classicFilter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            // These string literals match the values of BluetoothAdapter's discovery-started and
            // discovery-finished action constants.
            addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED")
            addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED")
        }
        context.registerReceiver(classicReceiver, classicFilter)

        // 2. Register Pairing Receiver
        val pairingFilter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            // Priority ranks this receiver against other receivers of the same ordered broadcast.
            priority = 999
        }
        context.registerReceiver(pairingReceiver, pairingFilter)

        // 3. Cleanup when screen leaves
        BluetoothSelectDisposable(
            context, classicReceiver, pairingReceiver, bluetoothAdapter, bluetoothLeScanner, leScanCallback, "BTSelectScreen", isLeScanningState
        )
    }

    // ✅ 6. Start Discovery (LaunchedEffect) - runs once on first entry
    LaunchedEffect(Unit) {
        // When Bluetooth is missing or off, the effect stops here: no scan starts and
        // discoveryStarted stays false.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            error = context.getString(R.string.bluetooth_off_error)
            return@LaunchedEffect
        }

        val bonded = bluetoothAdapter.bondedDevices
        // Devices with a null name fail the == true test and are dropped.
        val tirajehDevices = bonded.filter { it.name?.startsWith("TIRAJEH_") == true }

        devices = tirajehDevices.map {
            BluetoothDeviceInfo(it.address, it.name, false,  null,  it)
        }

        discoveryStarted = true

        // Start BLE Scan
        startLeScanning()

        // Start Classic Discovery
        delay(100)
        // Discovery is only started, and isDiscovering set, when the adapter is not already
        // discovering.
        if (!bluetoothAdapter.isDiscovering) {
            bluetoothAdapter.startDiscovery()
            isDiscovering = true
        }
    }

    // Navigate to the Bluetooth screen once connected, or report a failed attempt
    LaunchedEffect(connectionState) {
        if (connectionState == ConnectionState.CONNECTED && isConnecting) {
            delay(500)
            navController.navigate("bluetoothScreen/$deviceId") {
                // Pops everything above the graph's start destination, so going back from the
                // Bluetooth screen does not return here; launchSingleTop avoids stacking a
                // duplicate.
                popUpTo(navController.graph.startDestinationId)
                launchSingleTop = true
            }
            isConnecting = false
        }
        else if (connectionState == ConnectionState.DISCONNECTED && isConnecting) {
            error = "اتصال برقرار نشد"
            isConnecting = false
        }
    }

    // ✅ 9. UI Logic - Device Selection Handler
    val onDeviceSelected = { deviceInfo: BluetoothDeviceInfo ->
        coroutineScope.launch {
            connectToSelectedDevice(
                deviceInfo, bluetoothAdapter, rememberedPin, deviceModel, deviceId, "BTSelectScreen", bluetoothVM,
                errorState, isConnectingState, connectionStateValue, pendingBondAddress
            )
        }
    }

    // ✅ 10. UI Logic - Refresh Handler
    val onRefresh: () -> Unit = {
        devices = bluetoothAdapter?.bondedDevices?.map {
            BluetoothDeviceInfo(it.address, it.name, false,  null,  it)
        } ?: emptyList()

        if (isLeScanning && bluetoothLeScanner != null) {
            // The scan is stopped and the flag cleared first, because startLeScanning returns at
            // once while isLeScanning is true.
            bluetoothLeScanner.stopScan(leScanCallback)
        }
        isLeScanning = false

        startLeScanning()

        bluetoothAdapter?.cancelDiscovery()

        // Restart classic discovery once the cancel has settled
        coroutineScope.launch { refreshDiscovery(bluetoothAdapter) }
    }

    var boxModifier = Modifier
        .fillMaxSize()
        .padding(bottom = 70.dp)

    // Modifier.blur only renders on Android 12 (API S) and later, so older versions get a darker
    // flat overlay instead of the blur with a light tint.
    if (isConnecting ||connectionState == ConnectionState.CONNECTING)
        boxModifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boxModifier.blur(30.dp).background(Color.Black.copy(alpha = 0.2f))
        } else {
            boxModifier.background(Color.Black.copy(alpha = 0.5f))
        }

    BackgroundBox(modifier = boxModifier
    ) {
        Box(Modifier.fillMaxSize(), Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TopScreenLogo()
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                        .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    TransitionAwareContent {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Spacer(modifier = Modifier.height(24.dp))

                            Text(
                                text = stringResource(R.string.selectBluetoothDevice),
                                style = customTypography.bodyMedium,
                                color = if (isSystemInDarkTheme()) TextColorDark else TextColor
                            )

                            Spacer(modifier = Modifier.height(16.dp))

                            error?.let {
                                Text(text = it, color = Color.Red)
                                Spacer(modifier = Modifier.height(16.dp))
                            }

                            // The spinner shows while either scan runs. "No devices found" needs
                            // both scans idle, an empty list and a passed startup check.
                            if (isDiscovering || isLeScanning) {
                                CircularProgressIndicator()
                                Text(
                                    text = stringResource(R.string.scanningDevices),
                                    style = customTypography.bodyMedium,
                                    color = if (isSystemInDarkTheme()) TextColorDark else TextColor
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                            } else if (devices.isEmpty() && discoveryStarted) {
                                Text(
                                    text = stringResource(R.string.noDevicesFound),
                                    style = customTypography.bodyMedium,
                                    color = if (isSystemInDarkTheme()) TextColorDark else TextColor
                                )
                            }

                            // Rows are rebuilt from devices on each recomposition; a null name
                            // falls back to "Unknown Device", and BLE entries get a suffix.
                            devices.forEach { device ->
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 8.dp)
                                        .border(
                                            BorderStroke(
                                                width = 2.dp,
                                                color = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
                                            ),
                                            shape = RoundedCornerShape(48.dp)
                                        )
                                        .clickable(enabled = !isConnecting) { onDeviceSelected(device) }
                                        .padding(16.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(
                                        text = "${device.name ?: "Unknown Device"} ${if (device.isLE) "🔵 BLE" else ""}",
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

                            Spacer(modifier = Modifier.height(16.dp))

                            // Refresh stays disabled until both scans finish and no connection is
                            // pending.
                            CustomButton(
                                stringResource(R.string.refresh), { onRefresh() },
                                enabled = !isDiscovering && !isLeScanning && !isConnecting
                            )

                            Spacer(modifier = Modifier.height(32.dp))
                        }
                    }
                }
            }
        }
    }

    // Uses the same condition as the overlay. Both dialog handlers disconnect and clear
    // isConnecting and pendingBondAddress; only the timeout also sets an error message.
    if (isConnecting || connectionState==ConnectionState.CONNECTING) {
        val waitingToConnectToBluetooth= stringResource(R.string.waitingForBT)
        LoadingDialog(
            timerDuration = 10000,
            dialogText =waitingToConnectToBluetooth,
            showCancelButton=true,
            onTimeout = {
                bluetoothVM.disconnect()
                isConnecting = false
                pendingBondAddress.value = null
                error = context.getString(R.string.failedToBtConnect)
            },
            onCancel = {
                bluetoothVM.disconnect()
                isConnecting = false
                pendingBondAddress.value = null
            }
        )
    }
}
