/*
 * Shows the Bluetooth control screen for one stored device and drives it through a
 * BluetoothConnectionViewModel. BluetoothScreen loads the device's properties JSON from the
 * database and parses it with Gson. It then either auto-connects to the stored MAC or sends the
 * user to the device picker, and renders the connection status, three status buttons and three
 * relay switches. Status buttons send a command and save the new status at once through
 * sendAndSaveStatus; relay switches send through sendRelayCommand and record the new state only
 * when the next device reply normalizes to "ok". A shared dismissCommandDelay flag shows a sending
 * dialog after each command until a reply, a cancel or a timeout clears it.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.annotation.SuppressLint
import android.os.Build
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.ConnectionState
import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.core.model.enums.RelayState
import ir.syvavio.antitheft.app.core.ui.tools.image.ImageTools
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.tools.bluetooth.BluetoothConnectionManager
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.HalfActiveColor
import ir.syvavio.antitheft.app.ui.theme.HalfActiveColorDark
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColorDark
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreen
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreenDark
import ir.syvavio.antitheft.app.ui.tools.CustomSwitch
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.ui.tools.buttons.CustomButton
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.ui.tools.toDisplayableBluetoothMessage
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import kotlinx.coroutines.delay

/**
 * Log tag used by every log call in this file.
 */
private const val TAG = "BTScreen"

/**
 * Stateful screen for one device, keyed on deviceId. It reads and writes that device's properties
 * through DeviceSpecificViewModel and talks to the hardware only through bluetoothVM. bluetoothVM
 * comes from the caller, so the connection state shown here is whatever that instance already
 * holds.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun BluetoothScreen(deviceId: Int, navController: NavController, tirajehDatabase: TirajehDatabase, bluetoothVM: BluetoothConnectionViewModel) {
    LaunchedEffect(deviceId) { Log.d(TAG, "🎬 BluetoothScreen started for device: $deviceId") }
    val context = LocalContext.current
    // System back always goes to MainDetailsScreen. It pops that route inclusively and navigates
    // single-top, so the route ends up on the back stack once rather than stacked.
    BackHandler {
        navController.navigate(route = "MainDetailsScreen") {
            popUpTo(route = "MainDetailsScreen") { inclusive = true }
            launchSingleTop = true
        }
    }

    // Id of the status button to show as selected. It starts empty and is filled from the stored
    // properties once lastSync is present.
    var selectedId by remember { mutableStateOf("") }
    // A pending relay value is set when its switch is toggled and is null otherwise. The reply
    // handler applies it on "ok", and both callbacks of the sending dialog discard it.
    var pendingRelay1State by remember { mutableStateOf<Boolean?>(null) }
    var pendingRelay2State by remember { mutableStateOf<Boolean?>(null) }
    var pendingRelay3State by remember { mutableStateOf<Boolean?>(null) }
    // Displayed relay states. They change only from stored properties or from a confirmed pending
    // value, never directly from a switch toggle.
    var relay1State by remember { mutableStateOf(value = false) }
    var relay2State by remember { mutableStateOf(value = false) }
    var relay3State by remember { mutableStateOf(value = false) }
    // True from the moment any command is sent until a non-blank reply, a cancel or the 5000 ms
    // auto dismiss. While true it shows the sending dialog, dims the background and hides the
    // connecting dialog.
    var dismissCommandDelay by remember { mutableStateOf(value = false) }
    // serializeNulls writes null fields as explicit nulls in the JSON saved back to the database.
    val gson = remember { GsonBuilder().serializeNulls().create() }

    // The repository and factory are rebuilt only when a different database instance is passed,
    // and both view models are created from the same factory.
    val repository = remember(tirajehDatabase) { DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao()) }
    val factory = remember(repository) { DeviceViewModelFactory(repository) }

    val deviceViewModel: DeviceViewModel = viewModel(factory = factory)
    val deviceSpecificViewModel: DeviceSpecificViewModel = viewModel(factory = factory)

    val connectionState by bluetoothVM.connectionState.collectAsStateWithLifecycle()
    val receivedMessages by bluetoothVM.receivedMessages.collectAsStateWithLifecycle()

    val device by deviceViewModel.getDevice(deviceId = deviceId).collectAsStateWithLifecycle(initialValue = null)

    val deviceName = device?.name ?: stringResource(id = R.string.unknownDevice)

    // Emits null until the stored properties load. The parse below then falls back to "{}", so
    // until then myProperties is whatever Gson builds from an empty object; the MAC effect waits
    // for the real value.
    val propertiesJson by deviceSpecificViewModel.getPropertiesWithId(deviceId = deviceId).collectAsStateWithLifecycle(initialValue = null)
    // Parsed again on every recomposition, so myProperties always reflects the latest JSON the
    // view model emitted.
    val myProperties = gson.fromJson(propertiesJson ?: "{}", DeviceProperties::class.java)

    val storedSimCard = myProperties.simCardNumber
    val pinNumber = myProperties.pin
    // Every device command is prefixed with the SIM number and PIN
    val simAndPin = "${storedSimCard}_${pinNumber}"
    val bluetoothProperties = myProperties.bluetooth
    val bMacAddress = bluetoothProperties.bMacAddress

    // Keyed on the MAC, so this reruns when the stored properties load or the MAC changes. A blank
    // MAC is treated as missing only once the stored properties have arrived.
    LaunchedEffect(key1 = bMacAddress, key2 = propertiesJson == null) {
        Log.d(TAG, "🔄 LaunchedEffect triggered - MAC: '${myProperties.bluetooth.bMacAddress}'")
        // The 300 ms wait runs before the null check. If the properties arrive during the wait,
        // the key changes, and this run is cancelled and restarted with the loaded data.
        delay(300)
        if (propertiesJson == null) return@LaunchedEffect

        if (myProperties.bluetooth.bMacAddress.isBlank()) {
            Log.w(TAG, "\u26a0\ufe0f No MAC address found, navigating to select screen")
            // popUpTo the graph's start destination (not inclusive) removes every entry above it,
            // this screen included, so back from the picker does not return here.
            navController.navigate(route = "bluetoothSelectScreen/$deviceId") {
                popUpTo(navController.graph.startDestinationId)
                launchSingleTop = true
            }
        } else {
            Log.d(TAG, "✅ MAC address found: ${myProperties.bluetooth.bMacAddress}")
            // Connects only from DISCONNECTED, so a rerun while CONNECTING or CONNECTED does not
            // start a second attempt. bPin is the Bluetooth PIN, separate from the PIN used in
            // command strings.
            if (connectionState == ConnectionState.DISCONNECTED) {
                Log.d(TAG, "🔗 Attempting auto-connect to: ${myProperties.bluetooth.bMacAddress}")
                bluetoothVM.connect(mac = myProperties.bluetooth.bMacAddress, pin = myProperties.bluetooth.bPin)
            } else {
                Log.d(TAG, "\u2139\ufe0f Already connected or connecting")
            }
        }
    }

    // Keyed on lastSync, so the on-screen status and relay states are reset from storage only when
    // a sync value appears or changes. A null lastSync leaves the defaults: nothing selected and
    // all relays off.
    LaunchedEffect(key1 = myProperties.lastSync) {
        Log.d(TAG, "📊 Setting up initial states from database")
        if (myProperties.lastSync != null) {
            // Maps each stored DeviceStatus to the matching ActionButton id; for example,
            // HALF_ACTIVE gives "deviceHalfActive".
            selectedId = when (myProperties.deviceStatus) {
                DeviceStatus.INACTIVE -> "deviceInactive"
                DeviceStatus.HALF_ACTIVE -> "deviceHalfActive"
                DeviceStatus.ACTIVE -> "deviceActive"
            }
            // A relay shows as on only for RelayState.ON; any other stored value shows as off.
            relay1State = myProperties.relay1Active == RelayState.ON
            relay2State = myProperties.relay2Active == RelayState.ON
            relay3State = myProperties.relay3Active == RelayState.ON

            Log.d(TAG, "✅ Initial states - Status: $selectedId, Relays: $relay1State, $relay2State, $relay3State")
        }
    }

    LaunchedEffect(key1 = connectionState) {
        Log.d(TAG, "📊 Connection state changed to: $connectionState")
    }

    // Reruns whenever the message list emits a new value and looks only at its last entry.
    LaunchedEffect(key1 = receivedMessages) {
        val lastReceived = receivedMessages.lastOrNull()

        // Any non-blank reply closes the sending dialog, whether or not it is "ok". A blank reply
        // leaves the dialog open until its timeout.
        lastReceived?.let { message ->
            if (message.isNotBlank()) dismissCommandDelay = false

            // For example, " OK\r\n" normalizes to "ok", and so does "O K"; any other text is not
            // treated as a confirmation.
            val normalizedResponse = message.trim().replace("\r", "").replace("\n", "").replace(" ", "").lowercase()

            // The device acknowledges a successful command with "ok"
            if (normalizedResponse == "ok") {
                dismissCommandDelay = false
                bluetoothVM.clearLastMessage()

                // Starts from the current parsed properties and folds in each pending relay in the
                // order 1, 2, 3, so one "ok" confirms every relay still pending. For example, with
                // pending1 = true and pending3 = false, relay1Active becomes ON, relay3Active
                // becomes OFF and relay 2 is untouched.
                var updatedProperties = myProperties
                pendingRelay1State?.let { newState ->
                    updatedProperties = updatedProperties.updateDeviceState("relay1Active", if (newState) RelayState.ON.value.toString() else RelayState.OFF.value.toString())
                    relay1State = newState
                    pendingRelay1State = null
                }
                pendingRelay2State?.let { newState ->
                    updatedProperties = updatedProperties.updateDeviceState("relay2Active", if (newState) RelayState.ON.value.toString() else RelayState.OFF.value.toString())
                    relay2State = newState
                    pendingRelay2State = null
                }
                pendingRelay3State?.let { newState ->
                    updatedProperties = updatedProperties.updateDeviceState("relay3Active", if (newState) RelayState.ON.value.toString() else RelayState.OFF.value.toString())
                    relay3State = newState
                    pendingRelay3State = null
                }

                // Skips the write when no pending value was applied, because updatedProperties
                // then still equals myProperties. As a result, the "ok" for a status command,
                // which was already saved on click, causes no second write.
                if (pendingRelay1State != null || pendingRelay2State != null || pendingRelay3State != null || updatedProperties != myProperties) {
                    // The device type is read from the view model's current value and defaults to
                    // 0 if it has not loaded yet.
                    val currentDeviceType = deviceSpecificViewModel.getDeviceType(deviceId).value ?: 0
                    val updatedDataString = gson.toJson(updatedProperties)

                    deviceSpecificViewModel.upsertDeviceSpecificData(DeviceSpecificData(fkDeviceId = deviceId, deviceType = currentDeviceType, properties = updatedDataString))
                }
                // The confirmation toast appears for every "ok", including replies that updated
                // nothing.
                ToastMaker.show(context, "دستور با موفقیت انجام شد ✓")
            }
        }
    }

    var backgroundModifier = Modifier
        .fillMaxSize()
        .padding(bottom = 70.dp)
    // Dim the content (and blur it where supported) while a dialog is shown
    if (connectionState == ConnectionState.CONNECTING || dismissCommandDelay) {
        // Modifier.blur only renders on Android 12 (API 31, S) and later. Older versions get a
        // darker 0.5-alpha overlay instead of the blur with a 0.2 overlay.
        backgroundModifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            backgroundModifier.blur(30.dp).background(Color.Black.copy(alpha = 0.2f))
        } else {
            backgroundModifier.background(Color.Black.copy(alpha = 0.5f))
        }
    }

    BackgroundBox(backgroundModifier) {
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(top = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            TopScreenLogo()
            Column(modifier = Modifier
                .fillMaxSize()
                .clip(shape = RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                .background(color = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
                .verticalScroll(state = rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
                TransitionAwareContent {
                    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(24.dp))
                        // Any state other than CONNECTED shows status text and a retry button; the
                        // status and relay controls appear only when connected.
                        if (connectionState != ConnectionState.CONNECTED) {
                            // The else branch catches any ConnectionState other than CONNECTING
                            // and DISCONNECTED that reaches this non-CONNECTED path.
                            val statusText = when (connectionState) {
                                ConnectionState.CONNECTING -> "در حال اتصال..."
                                ConnectionState.DISCONNECTED -> "عدم اتصال"
                                else -> "نامشخص"
                            }
                            val statusColor = if (connectionState == ConnectionState.CONNECTING) Color.Blue else Color.Red
                            Text(text = statusText, color = statusColor)
                            Spacer(modifier = Modifier.height(height = 16.dp))
                            // Retry reuses the stored MAC and Bluetooth PIN. It is disabled while
                            // CONNECTING, so repeated taps cannot stack connection attempts.
                            CustomButton(text = stringResource(id = R.string.retryConnection),
                                onClick = {
                                    Log.d(TAG, "🔄 Retry connection button clicked")
                                    bluetoothVM.connect(mac = myProperties.bluetooth.bMacAddress, pin = myProperties.bluetooth.bPin)
                                },
                                enabled = connectionState != ConnectionState.CONNECTING
                            )
                        } else {
                            Text(text = "متصل ✅", color = Color.Green)
                            Spacer(modifier = Modifier.height(24.dp))

                            // Shows the last message after toDisplayableBluetoothMessage. If there
                            // is no message or the conversion is empty, the placeholder text is
                            // shown instead.
                            val displayableMessage = receivedMessages.lastOrNull()?.toDisplayableBluetoothMessage()?.takeIf { displayable -> displayable.isNotEmpty() } ?: "پاسخ آخر دستگاه در اینجا نمایش داده می\u200cشود"
                            Text(text = displayableMessage, modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp), color = Color.Red)

                            Spacer(modifier = Modifier.height(24.dp))

                            Row(modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                                // Each status button opens the sending dialog, sends the SIM and
                                // PIN prefix plus a suffix and CRLF, and saves the new status
                                // right away without waiting for "ok". For example, SIM 111 and
                                // PIN 222 give "111_222_PARET\r\n" here.
                                ActionButton(id = "deviceHalfActive",
                                    label = stringResource(id = R.string.halfActive),
                                    imageRes = if (isSystemInDarkTheme()) R.drawable.half_active else R.drawable.half_active_light,
                                    color = if (isSystemInDarkTheme()) HalfActiveColorDark else HalfActiveColor,
                                    selectedId = selectedId,
                                    onClick = {
                                        Log.d(TAG, "🔘 Half Active button clicked")
                                        dismissCommandDelay = true
                                        val command = "${simAndPin}_PARET\r\n"
                                        val updatedProperties = myProperties.updateDeviceState(propertyName = "deviceStatus", newValue = DeviceStatus.HALF_ACTIVE.value.toString())
                                        sendAndSaveStatus(viewModel = bluetoothVM,
                                            command = command,
                                            updatedProperties = updatedProperties,
                                            deviceId = deviceId,
                                            gson = gson,
                                            deviceSpecificVM = deviceSpecificViewModel
                                        )
                                    }
                                )
                                // Same flow as the half-active button, with suffix ON and
                                // DeviceStatus.ACTIVE.
                                ActionButton(id = "deviceActive",
                                    label = stringResource(id = R.string.active),
                                    imageRes = if (isSystemInDarkTheme()) R.drawable.active else R.drawable.active_light,
                                    color = if (isSystemInDarkTheme()) TirajehBoldGreenDark else TirajehBoldGreen,
                                    selectedId = selectedId,
                                    onClick = {
                                        Log.d(TAG, "🟢 Active button clicked")
                                        dismissCommandDelay = true
                                        val command = "${simAndPin}_ON\r\n"
                                        val updatedProperties = myProperties.updateDeviceState(propertyName = "deviceStatus", newValue = DeviceStatus.ACTIVE.value.toString())
                                        sendAndSaveStatus(viewModel = bluetoothVM, command = command, updatedProperties = updatedProperties, deviceId = deviceId, gson = gson, deviceSpecificVM = deviceSpecificViewModel)
                                    }
                                )
                                // Same flow as the half-active button, with suffix OFF and
                                // DeviceStatus.INACTIVE.
                                ActionButton(id = "deviceInactive",
                                    label = stringResource(id = R.string.disable),
                                    imageRes = if (isSystemInDarkTheme()) R.drawable.not_active else R.drawable.not_active_light,
                                    color = if (isSystemInDarkTheme()) InvisibilityIconColorDark else InvisibilityIconColor,
                                    selectedId = selectedId,
                                    onClick = {
                                        Log.d(TAG, "🔴 Inactive button clicked")
                                        dismissCommandDelay = true
                                        val command = "${simAndPin}_OFF\r\n"
                                        val updatedProperties = myProperties.updateDeviceState(propertyName = "deviceStatus", newValue = DeviceStatus.INACTIVE.value.toString())
                                        sendAndSaveStatus(viewModel = bluetoothVM, command = command, updatedProperties = updatedProperties, deviceId = deviceId, gson = gson, deviceSpecificVM = deviceSpecificViewModel)
                                    }
                                )
                            }
                            Spacer(modifier = Modifier.height(24.dp))

                            // A switch only records a pending value and sends RLnON or RLnOFF; for
                            // example, turning relay 2 on sends "111_222_RL2ON\r\n". The switch
                            // keeps its old state until an "ok" reply moves the pending value into
                            // the displayed state.
                            RelaySwitchGroup(relay1State = relay1State, relay2State = relay2State, relay3State = relay3State,
                                onRelay1Change = { newState ->
                                    dismissCommandDelay = true
                                    pendingRelay1State = newState
                                    val command = "${simAndPin}_${if (newState) "RL1ON" else "RL1OFF"}\r\n"
                                    sendRelayCommand(viewModel = bluetoothVM, command = command)
                                },
                                onRelay2Change = { newState ->
                                    dismissCommandDelay = true
                                    pendingRelay2State = newState
                                    val command = "${simAndPin}_${if (newState) "RL2ON" else "RL2OFF"}\r\n"
                                    sendRelayCommand(viewModel = bluetoothVM, command = command)
                                },
                                onRelay3Change = { newState ->
                                    dismissCommandDelay = true
                                    pendingRelay3State = newState
                                    val command = "${simAndPin}_${if (newState) "RL3ON" else "RL3OFF"}\r\n"
                                    sendRelayCommand(viewModel = bluetoothVM, command = command)
                                }
                            )
                        }
                        Spacer(modifier = Modifier.height(24.dp))
                        // Opens the device picker without popping this screen, unlike the
                        // blank-MAC redirect, so back returns here.
                        CustomButton(text = stringResource(id = R.string.bluetoothList), onClick = {
                            Log.d(TAG, "📋 Bluetooth list button clicked")
                            navController.navigate(route = "bluetoothSelectScreen/${deviceId}")
                        })
                    }
                }
            }
        }
    }

    // The connecting dialog is hidden while the sending dialog shows, so the two never stack.
    // Cancelling it, or its 10000 ms default timeout, calls disconnect.
    if (connectionState == ConnectionState.CONNECTING && !dismissCommandDelay) LoadingDialogOverlay(text = stringResource(id = R.string.waitingForBT), onCancel = {
        Log.d(TAG, "❌ Connection dialog cancelled")
        bluetoothVM.disconnect()
    })

    // Auto-dismisses after 5000 ms, so the screen does not stay blocked if the device never
    // answers. Pending relay values are dropped with it, so a later "ok" cannot confirm them.
    if (dismissCommandDelay) LoadingDialogOverlay(text = stringResource(id = R.string.sendingBT), onCancel = {
        Log.d(TAG, "❌ Command dialog cancelled")
        dismissCommandDelay = false
        pendingRelay1State = null; pendingRelay2State = null; pendingRelay3State = null
    }, autoDismiss = {
        Log.d(TAG, "⏰ Command dialog auto dismissed")
        dismissCommandDelay = false
        pendingRelay1State = null; pendingRelay2State = null; pendingRelay3State = null
    }, duration = 5000)
}

/**
 * Wraps ImageButtonWithTextBelow in the shared "statusGroup", so the three status buttons form one
 * selectable group. selectedId is passed only as the default selection, and the selected item's id
 * is ignored when onClick is called.
 */
@Composable
private fun ActionButton(id: String, label: String, @DrawableRes imageRes: Int, selectedId: String, color: Color? = null, onClick: () -> Unit) {
    ImageTools.ImageButtonWithTextBelow(groupId = "statusGroup",
        itemId = id,
        image = painterResource(id = imageRes),
        text = label,
        defaultSelectedId = selectedId,
        onItemSelected = { onClick() },
        selectable = true,
        contentColor = color
    )
}

/**
 * Sends the status command, then immediately stores updatedProperties for deviceId without waiting
 * for the device's reply. An exception from either step is logged and swallowed. If sendCommand
 * throws, nothing is saved, and the sending dialog stays until its timeout or a cancel.
 */
private fun sendAndSaveStatus(viewModel: BluetoothConnectionViewModel, command: String, updatedProperties: DeviceProperties, deviceId: Int, gson: Gson, deviceSpecificVM: DeviceSpecificViewModel) {
    Log.d(TAG, "📤 Sending command and saving status")
    try {
        viewModel.sendCommand(cmd = command)
        Log.d(TAG, "✅ Command sent to VM")

        val deviceType = deviceSpecificVM.getDeviceType(deviceId = deviceId).value
        if (deviceType == null) Log.w(TAG, "\u26a0\ufe0f DeviceType not available, using default value 0")
        val currentDeviceType = deviceType ?: 0
        val updatedDataString = gson.toJson(updatedProperties)

        deviceSpecificVM.upsertDeviceSpecificData(DeviceSpecificData(fkDeviceId = deviceId, deviceType = currentDeviceType, properties = updatedDataString))
        Log.d(TAG, "💾 Device data saved to database with deviceType: $currentDeviceType")
    } catch (e: Exception) {
        Log.e(TAG, "❌ Exception in sendAndSaveStatus: ${e.message}")
    }
}

/**
 * Sends the command without saving anything; the relay state is persisted only by the "ok" handler
 * in BluetoothScreen. Exceptions are logged and swallowed, and the pending value is then cleared
 * by the dialog's cancel or timeout.
 */
private fun sendRelayCommand(viewModel: BluetoothConnectionViewModel, command: String) {
    Log.d(TAG, "🔗 Sending relay command")
    try {
        viewModel.sendCommand(cmd = command)
        Log.d(TAG, "✅ Relay command sent")
    } catch (e: Exception) {
        Log.e(TAG, "❌ Exception in sendRelayCommand: ${e.message}")
    }
}

/**
 * Stateless layout of the three relay switches: relays 1 and 2 share a row with equal weights and
 * a 16 dp gap, and relay 3 sits centered below. Checked values come only from the parameters, so a
 * toggle becomes visible only after the caller changes them.
 */
@Composable
private fun RelaySwitchGroup(relay1State: Boolean, relay2State: Boolean, relay3State: Boolean, onRelay1Change: (Boolean) -> Unit, onRelay2Change: (Boolean) -> Unit, onRelay3Change: (Boolean) -> Unit) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(weight = 1f), horizontalAlignment = Alignment.CenterHorizontally) {
                CustomSwitch(
                    title = "رله ۱",
                    checked = relay1State,
                    onCheckedChange = onRelay1Change,
                    textOn = stringResource(id = R.string.enable),
                    textOff = stringResource(id = R.string.disable),
                    enabled = true
                )
            }
            Spacer(modifier = Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                CustomSwitch(
                    title = "رله ۲",
                    checked = relay2State,
                    onCheckedChange = onRelay2Change,
                    textOn = stringResource(id = R.string.enable),
                    textOff = stringResource(id = R.string.disable),
                    enabled = true
                )
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            CustomSwitch(
                title = "رله ۳",
                checked = relay3State,
                onCheckedChange = onRelay3Change,
                textOn = stringResource(id = R.string.enable),
                textOff = stringResource(id = R.string.disable),
                enabled = true
            )
        }
    }
}

/**
 * Full-screen dialog that hosts LoadingDialog. With autoDismiss null, the cancel button is shown,
 * and both it and the timeout call onCancel. With autoDismiss set, the button is hidden, a cancel
 * from LoadingDialog calls autoDismiss, and the timeout still calls onCancel.
 */
@Composable
private fun LoadingDialogOverlay(text: String, onCancel: (() -> Unit), autoDismiss: (() -> Unit)? = null, duration: Long = 10000) {
    // A dismiss request such as back or an outside touch always calls onCancel.
    // usePlatformDefaultWidth = false lets the content span the full window width.
    Dialog(onDismissRequest = { onCancel() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize()) {
            LoadingDialog(timerDuration = duration, dialogText = text, showCancelButton = autoDismiss == null,
                onCancel = {
                    if (autoDismiss != null) autoDismiss() else onCancel()
                },
                onTimeout = {
                    onCancel()
                }
            )
        }
    }
}

/**
 * Builds the screen for device 1 against the database from TirajehDatabase.getDatabase and a new
 * BluetoothConnectionManager. The manager and view model are remembered, so recomposition reuses
 * them.
 */
@Composable
fun BluetoothScreenPreview() {
    val navController = rememberNavController()
    val context = LocalContext.current
    val tirajehDatabase = TirajehDatabase.getDatabase(context = context)
    val bluetoothConnectionManager = remember { BluetoothConnectionManager(context = context) }
    val bluetoothVM = remember { BluetoothConnectionViewModel(bluetoothManager = bluetoothConnectionManager) }
    BluetoothScreen(deviceId = 1, navController = navController, tirajehDatabase = tirajehDatabase, bluetoothVM = bluetoothVM)
}
