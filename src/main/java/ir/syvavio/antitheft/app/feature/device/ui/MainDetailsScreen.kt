/*
 * Shows one anti-theft device's state and sends it SMS commands, and keeps the screen locked while
 * it waits for a reply. Device and property rows come from the database through two view models
 * built on one repository. The properties arrive as JSON and are parsed into DeviceProperties.
 * Their lastSync value drives the rest of the screen: when it changes, the buttons unlock, the
 * wait ends, the selected status is set and the relay switches are reloaded. Each command button
 * and relay switch sets isLoading and hands SmsSender a text such as "ON-" followed by the PIN,
 * sent to the number derived from the stored SIM number. The loading dialog stays up until
 * lastSync changes, its 60-second timer runs out, or the user cancels.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import android.content.Context
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import com.google.gson.GsonBuilder

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.core.model.enums.RelayState
import ir.syvavio.antitheft.app.core.ui.tools.image.ImageTools
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.convertToPersianDate
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.HalfActiveColor
import ir.syvavio.antitheft.app.ui.theme.HalfActiveColorDark
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColorDark
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.tools.CustomSwitch
import ir.syvavio.antitheft.app.ui.tools.buttons.StaticArcButton
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory

/**
 * Composes the details screen for deviceId. navController moves within the details area, to the
 * logs and relay details. parentNavController is used only to return to the device list on back.
 * The context goes only to SmsSender, and bluetoothVM is used only to disconnect on back.
 */
@Composable
fun MainDetailsScreen(
    deviceId: Int,
    navController: NavController,
    parentNavController: NavController,
    context: Context,
    tirajehDatabase: TirajehDatabase,
    bluetoothVM: BluetoothConnectionViewModel,
) {
    // Single busy flag shared by every command. While it is true, command taps are ignored, this
    // screen's back handler is off, the background is blurred or dimmed and the loading dialog is
    // shown. A new lastSync, the dialog's timeout, its cancel or its dismiss request clears it.
    val isLoading = remember { mutableStateOf(false) }
    // Id of the status button to mark as selected. It stays empty until the first sync sets it
    // from deviceStatus.
    val selectedId = remember { mutableStateOf("") }
    // Kept across recompositions and used only to pass the status texts through engToPersian.
    val persian = remember { LatinAndPersian() }
    // serializeNulls affects only the writing of JSON. On this screen the instance is used only to
    // parse the properties string.
    val gson = remember { GsonBuilder().serializeNulls().create() }

    // Setup ViewModels with repository factory
    val deviceRepository = remember(tirajehDatabase) {
        // Keyed on the database, so the repository, and through it the factory, are rebuilt only
        // when a different database instance is passed in.
        DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao())
    }
    val viewModelFactory = remember(deviceRepository) { DeviceViewModelFactory(deviceRepository) }
    // Both view models come from the same factory and are scoped to the nearest
    // ViewModelStoreOwner. They therefore outlive recomposition and are shared with anything else
    // in that owner that asks for the same types.
    val deviceViewModel: DeviceViewModel = viewModel(factory = viewModelFactory)
    val deviceSpecificViewModel: DeviceSpecificViewModel = viewModel(factory = viewModelFactory)

    // Emits null until the device row loads. Until then deviceName shows the unknown-device
    // string, and it switches to the stored name once the row arrives.
    val deviceSource = deviceViewModel.getDevice(deviceId).collectAsStateWithLifecycle(initialValue = null)
    // Resolved on every recomposition. This value is also a key of the SmsSender below, so a
    // change of name rebuilds the sender.
    val deviceName = deviceSource.value?.name ?: stringResource(R.string.unknownDevice)
    // Stays false until the first non-null lastSync arrives, and nothing here sets it back to
    // false. It gates the logs button, the three status buttons, the relays button and the relay
    // switches, but not the STATUS button.
    val buttonsClickable = remember { mutableStateOf(false) }
    // Carries the raw properties JSON for this device, or null until it is loaded.
    val deviceSpecificSource =
        deviceSpecificViewModel.getPropertiesWithId(deviceId).collectAsStateWithLifecycle(initialValue = null)

    // Parsed form of the properties. The PIN, SIM slot, phone number, status and relay states on
    // this screen are all read from it.
    val deviceProperties = remember { mutableStateOf<DeviceProperties?>(null) }
    // Parse properties once when data changes
    LaunchedEffect(deviceSpecificSource.value) {
        // A null emission leaves the previous parse in place rather than clearing it.
        if (deviceSpecificSource.value != null) {
            // A parse failure also keeps the previous value. The screen then goes on showing the
            // last good properties, or none at all if no parse has succeeded yet.
            try {
                deviceProperties.value =
                    gson.fromJson<DeviceProperties>(
                        deviceSpecificSource.value,
                        DeviceProperties::class.java
                    )
            } catch (e: Exception) {
                // Ignore malformed properties
            }
        }
    }

    // Cache expensive computations
    val lastSync = deviceProperties.value?.lastSync
    // Rebuilt when lastSync changes, and the derived state also reads deviceProperties, so it
    // follows later parses too. A null lastSync yields an empty string, and the status text then
    // shows no sync time.
    val lastSyncText by remember(lastSync) {
        derivedStateOf {
            deviceProperties.value?.lastSync?.let { convertToPersianDate(it) } ?: ""
        }

    }
    // Falls back to SIM one (index 0) and an empty PIN until properties are parsed. With an empty
    // PIN, commands go out as, for example, "OFF-".
    val deviceSimSlot = deviceProperties.value?.selectedSimSlot ?: 0
    val currentPin = deviceProperties.value?.pin ?: ""

    // Create SmsSender instance
    val smsSender = remember(deviceId, deviceName) {
        // Keyed on deviceId and deviceName. Because deviceName first holds the unknown-device text
        // and then the stored name, a first sender is built before the device loads and a second
        // one replaces it after.
        SmsSender(
            context = context,
            deviceId = deviceId,
            deviceName = deviceName
        )
    }

    // Calls cleanup on the old sender whenever the keys above produce a new one, and on the
    // current sender when the screen leaves composition. Each sender is therefore cleaned up once.
    DisposableEffect(smsSender) {
        onDispose {
            smsSender.cleanup()
        }
    }

    // Controls the relay popup. While the popup is open, this screen's back handler is disabled.
    val showRelayPopup = remember { mutableStateOf(false) }
    // Relay switch states, reloaded from the properties on each lastSync change. Toggling a switch
    // sends a command but does not write these, so a switch keeps showing the last synced state
    // until the device's reply changes lastSync.
    val relay1State = remember { mutableStateOf(false) }
    val relay2State = remember { mutableStateOf(false) }
    val relay3State = remember { mutableStateOf(false) }

    // Localized strings
    val localizedStrings = mapOf(
        "On" to stringResource(R.string.enable),
        "Off" to stringResource(R.string.disable),
    )


    // Builds the international number by dropping the first character of the stored number and
    // prefixing "+98". For example, "0912xxxxxxx" becomes "+98912xxxxxxx". If the stored number is
    // null or has one character or fewer, there is no recipient and nothing is sent. The same
    // string is the SMS recipient for every command on this screen.
    val simPhoneNumber =
        deviceProperties.value?.simCardNumber?.takeIf { it.length > 1 }?.substring(1)
            ?.let { "+98$it" }
    /**
     * Back Handler
     */
    BackHandler(enabled = !isLoading.value && !showRelayPopup.value) {
        // Bluetooth is disconnected before leaving, because the device list is reached by
        // navigating rather than by popping back.
        bluetoothVM.disconnect()
        // Navigates in the parent graph. For example, with deviceId 5 the entry deviceDetails/5
        // and everything above it are popped, and then deviceList is shown. launchSingleTop reuses
        // a deviceList entry that is already on top instead of pushing a second one.
        parentNavController.navigate("deviceList") {
            popUpTo("deviceDetails/$deviceId") { inclusive = true }
            launchSingleTop = true
        }
    }
    // Runs on first composition and whenever lastSync changes. While lastSync is null, before the
    // first parse, nothing happens and the buttons stay disabled. Once a sync time exists, this
    // block ends any pending wait and reloads the status and relays. A reply that leaves lastSync
    // unchanged does not run this block again.
    LaunchedEffect(lastSync) {
        deviceProperties.value?.lastSync?.let {
            buttonsClickable.value = true
            isLoading.value = false
            // These strings are the same ids given to the three status buttons below, which also
            // receive selectedId. A null deviceStatus leaves no id selected.
            selectedId.value = when (deviceProperties.value?.deviceStatus) {
                DeviceStatus.INACTIVE -> "deviceInactive"
                DeviceStatus.ACTIVE -> "deviceActive"
                DeviceStatus.HALF_ACTIVE -> "deviceHalfActive"
                null -> ""
            }
            // A missing relay value counts as OFF, so that switch shows unchecked.
            relay1State.value = (deviceProperties.value?.relay1Active ?: RelayState.OFF) == RelayState.ON
            relay2State.value = (deviceProperties.value?.relay2Active ?: RelayState.OFF) == RelayState.ON
            relay3State.value = (deviceProperties.value?.relay3Active ?: RelayState.OFF) == RelayState.ON
        }
    }

    // Background blur effect while loading
    val backgroundModifier = Modifier
        .fillMaxSize()
        .padding(bottom = 70.dp)
        .let { modifier ->
            if (isLoading.value) {
                // Modifier.blur takes effect only on Android 12 (API 31) and later. Older versions
                // get a darker plain overlay instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    modifier.blur(30.dp)
                        .background(Color.Black.copy(alpha = 0.2f))
                } else {
                    modifier.background(Color.Black.copy(alpha = 0.5f))
                }
            } else modifier
        }

    // The loading modifier is applied to this outer box, so the blur or dimming covers the screen
    // content. The relay popup and the loading dialog are composed after this box and fall outside
    // it.
    BackgroundBox(modifier = backgroundModifier) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Background content (always rendered)
            Column(
                modifier = Modifier.fillMaxSize().padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Top logo section
                TopScreenLogo()
                // Main content section
                Column(
                    modifier = Modifier.fillMaxSize()
                        .clip(RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                        .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    TransitionAwareContent {
                        // Active states section
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
                            Column(
                                modifier = Modifier.fillMaxWidth()
                                    .padding(horizontal = 32.dp, vertical = 8.dp)
                                    .border(
                                        BorderStroke(2.dp, if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight),
                                        RoundedCornerShape(24.dp)
                                    )
                                    .background(
                                        if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                                        RoundedCornerShape(24.dp)
                                    ).padding(16.dp)
                            ) {
                                // mainStatusText receives the device name, the phone number and
                                // the sync text. The +98 prefix is turned back into a leading
                                // zero: a stored "1912xxxxxxx" becomes "+98912xxxxxxx" above and
                                // shows here as "0912xxxxxxx", whatever the stored first character
                                // was. With no number, an empty string is passed.
                                Text(
                                    text = persian.engToPersian(
                                        stringResource(
                                            R.string.mainStatusText,
                                            deviceName,
                                            simPhoneNumber?.replace(
                                                oldValue = "+98",
                                                newValue = "0"
                                            ).orEmpty(),
                                            lastSyncText
                                        )
                                    ),
                                    modifier = Modifier.fillMaxWidth(),
                                    color = if (isSystemInDarkTheme()) TextColor2Dark else SplashBgColorDark,
                                    textAlign = TextAlign.Justify,
                                    style = customTypography.bodyLarge
                                )
                                // This second status line appears only when the properties include
                                // a remote number.
                                deviceProperties.value?.remoteNumber?.let {
                                    Spacer(modifier = Modifier.height(8.dp))
                                    Text(
                                        text = persian.engToPersian(
                                            stringResource(
                                                R.string.secondStatusText,
                                                it
                                            )
                                        ),
                                        modifier = Modifier.fillMaxWidth(),
                                        color = if (isSystemInDarkTheme()) TextColor2Dark else SplashBgColorDark,
                                        textAlign = TextAlign.Justify,
                                        style = customTypography.bodyLarge
                                    )
                                }
                            }
                            Spacer(modifier = Modifier.fillMaxWidth().height(8.dp))
                            // Opens the logs screen in the inner graph. It is disabled and drawn
                            // at half opacity until the first sync.
                            Button(
                                onClick = {
                                    navController.navigate("deviceLogs/${deviceId}")
                                },
                                modifier = Modifier
                                    .alpha(if (buttonsClickable.value) 1f else 0.5f)
                                    .width(230.dp)
                                    .border(
                                        2.dp,
                                        if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
                                        RoundedCornerShape(48.dp)
                                    ),
                                enabled = buttonsClickable.value,
                                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                                content = ComposableSingletonsMainDetailsScreenKt.recentLogsButtonContent
                            )
                            // Image buttons section
                            Column(
                                modifier = Modifier.fillMaxSize()
                                    .padding(horizontal = 24.dp, vertical = 4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Spacer(modifier = Modifier.height(8.dp))
                                Box(contentAlignment = Alignment.BottomCenter) {
                                    // Sends OFF with the PIN. Each status button passes clickable
                                    // and also checks both flags inside its click handler. It sets
                                    // isLoading before sending, so a second tap during the wait is
                                    // ignored.
                                    ImageTools.ImageButtonWithTextBelow(
                                        "statusGroup",
                                        "deviceInactive",
                                        if (isSystemInDarkTheme()) {
                                            painterResource(R.drawable.not_active)
                                        } else {
                                            painterResource(R.drawable.not_active_light)
                                        },
                                        stringResource(R.string.disable),
                                        selectedId.value,
                                        {
                                            if (!isLoading.value && buttonsClickable.value) {
                                                isLoading.value = true
                                                smsSender.sendSms(
                                                    simPhoneNumber,
                                                    "OFF-${currentPin}",
                                                    deviceSimSlot
                                                )
                                            }
                                        },
                                        clickable = buttonsClickable.value,
                                        contentColor = if (isSystemInDarkTheme()) {
                                            InvisibilityIconColorDark
                                        } else {
                                            InvisibilityIconColor
                                        }
                                    )
                                }
                                // Row holding the half-active button, the STATUS button and the
                                // active button, centred across the width.
                                Row(
                                    Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Absolute.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Sends PARSET with the PIN, under the same guards as the
                                    // other status buttons.
                                    ImageTools.ImageButtonWithTextBelow(
                                        "statusGroup",
                                        "deviceHalfActive",
                                        if (isSystemInDarkTheme()) {
                                            painterResource(R.drawable.half_active)
                                        } else {
                                            painterResource(R.drawable.half_active_light)
                                        },
                                        stringResource(R.string.halfActive),
                                        selectedId.value,
                                        {
                                            if (!isLoading.value && buttonsClickable.value) {
                                                isLoading.value = true
                                                smsSender.sendSms(
                                                    simPhoneNumber,
                                                    "PARSET-${currentPin}",
                                                    deviceSimSlot
                                                )
                                            }
                                        },
                                        clickable = buttonsClickable.value,
                                        contentColor = if (isSystemInDarkTheme()) {
                                            HalfActiveColorDark
                                        } else {
                                            HalfActiveColor
                                        }
                                    )
                                    Spacer(modifier = Modifier.width(16.dp))
                                    // Requests the device's state with STATUS and the PIN. This
                                    // click checks only isLoading, so it can be sent before the
                                    // first sync has unlocked the other buttons.
                                    StaticArcButton(
                                        modifier = Modifier.height(144.dp).width(120.dp).padding(bottom = 26.dp),
                                        text = stringResource(R.string.circleStartText),
                                        onClick = {
                                            if (!isLoading.value) {
                                                isLoading.value = true
                                                smsSender.sendSms(
                                                    simPhoneNumber,
                                                    "STATUS-${currentPin}",
                                                    deviceSimSlot
                                                )
                                            }
                                        }
                                    )
                                    Spacer(modifier = Modifier.width(16.dp))
                                    // Sends ON with the PIN, under the same guards as the other
                                    // status buttons.
                                    ImageTools.ImageButtonWithTextBelow(
                                        "statusGroup",
                                        "deviceActive",
                                        if (isSystemInDarkTheme()) {
                                            painterResource(R.drawable.active)
                                        } else {
                                            painterResource(R.drawable.active_light)
                                        },
                                        stringResource(R.string.active),
                                        selectedId.value,
                                        {
                                            if (!isLoading.value && buttonsClickable.value) {
                                                isLoading.value = true
                                                smsSender.sendSms(
                                                    simPhoneNumber,
                                                    "ON-${currentPin}",
                                                    deviceSimSlot
                                                )
                                            }
                                        },
                                        clickable = buttonsClickable.value
                                    )
                                }
                                // Opens the relay popup instead of sending anything. It gets
                                // selectable = false and a null selectedId, which keeps it apart
                                // from the statusGroup buttons.
                                ImageTools.ImageButtonWithTextBelow(
                                    "relaysControl",
                                    "1",
                                    if (isSystemInDarkTheme()) {
                                        painterResource(R.drawable.ic_relays_control)
                                    } else {
                                        painterResource(R.drawable.relays_control_light)
                                    },
                                    stringResource(R.string.relaysControl),
                                    null,
                                    { showRelayPopup.value = true },
                                    selectable = false,
                                    clickable = buttonsClickable.value
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Commands go out as soon as a switch is toggled, so confirm only closes the popup.
    // cancelFromOutside is false.
    CustomPopupDialog(
        isVisible = showRelayPopup,
        onCancel = { showRelayPopup.value = false },
        onSubmit = {
            showRelayPopup.value = false
        },
        confirmText = stringResource(R.string.confirm),
        cancelFromOutside = false,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Sends RL1ON or RL1OFF with the PIN, according to the requested position, under
                // the same guards as the status buttons. The popup stays open while the loading
                // dialog is shown.
                CustomSwitch(
                    title = "رله ۱",
                    checked = relay1State.value,
                    onCheckedChange = { isChecked ->
                        if (!isLoading.value && buttonsClickable.value) {
                            isLoading.value = true
                            smsSender.sendSms(
                                phoneNumber = simPhoneNumber,
                                message = if (isChecked) "RL1ON-$currentPin" else "RL1OFF-$currentPin",
                                sendingSim = deviceSimSlot
                            )
                        }
                    },
                    textOn = localizedStrings["On"] ?: "",
                    textOff = localizedStrings["Off"] ?: "",
                )
                // Same pattern as relay one, using the RL2 commands.
                CustomSwitch(
                    title = "رله ۲",
                    checked = relay2State.value,
                    onCheckedChange = { isChecked ->
                        if (!isLoading.value && buttonsClickable.value) {
                            isLoading.value = true
                            smsSender.sendSms(
                                phoneNumber = simPhoneNumber,
                                message = if (isChecked) "RL2ON-$currentPin" else "RL2OFF-$currentPin",
                                sendingSim = deviceSimSlot
                            )
                        }
                    },
                    textOn = localizedStrings["On"] ?: "",
                    textOff = localizedStrings["Off"] ?: "",
                )
                // Same pattern as relay one, using the RL3 commands.
                CustomSwitch(
                    title = "رله ۳",
                    checked = relay3State.value,
                    onCheckedChange = { isChecked ->
                        if (!isLoading.value && buttonsClickable.value) {
                            isLoading.value = true
                            smsSender.sendSms(
                                phoneNumber = simPhoneNumber,
                                message = if (isChecked) "RL3ON-$currentPin" else "RL3OFF-$currentPin",
                                sendingSim = deviceSimSlot
                            )
                        }
                    },
                    textOn = localizedStrings["On"] ?: "",
                    textOff = localizedStrings["Off"] ?: "",
                )
                // The relays details screen is the full view of these relays.
                TextButton(onClick = {
                    showRelayPopup.value = false
                    navController.navigate("relaysDetails/$deviceId")
                }) {
                    Text(stringResource(R.string.relaysControl))
                }
            }
        }
    )
    // Shown whenever isLoading is true, whichever command set it.
    if (isLoading.value) {
        // The platform default width is turned off so the box below can fill the screen. A dismiss
        // request, such as back, also ends the wait.
        Dialog(
            onDismissRequest = { isLoading.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ){
            Box(modifier = Modifier.fillMaxSize()) {
                // Waits up to 60000 ms, which is 60 seconds. On timeout or cancel only the busy
                // flag is cleared; nothing else on the screen is undone.
                LoadingDialog(
                    timerDuration = 60000L,
                    dialogText = stringResource(R.string.waitingForResponse),
                    onTimeout = {
                        isLoading.value = false
                    },
                    onCancel = {
                        isLoading.value = false
                    }
                )
            }
        }
    }

}

/**
 * Design-time preview that opens the database through getDatabase with the preview context and
 * renders device 1.
 */
@Preview(showBackground = true)
@Composable
fun DeviceDetailsScreenPreview() {
    val navController = rememberNavController()
    val context = LocalContext.current

    val tirajehDatabase = TirajehDatabase.getDatabase(context = context)
    val bluetoothConnectionViewModel = viewModel<BluetoothConnectionViewModel>()

    // The same controller serves here as both the inner and the parent navigator.
    MainDetailsScreen(
        deviceId = 1,
        navController = navController,
        parentNavController = navController,
        context = context,
        tirajehDatabase = tirajehDatabase,
        bluetoothVM = bluetoothConnectionViewModel
    )
}
