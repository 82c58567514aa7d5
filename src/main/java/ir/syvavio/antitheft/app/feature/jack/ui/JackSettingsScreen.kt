/*
 * Shows the Bluetooth admin settings for one device and sends its admin commands. The device row
 * and its JSON properties load through view models built on a database-backed repository. Gson
 * decodes the properties, and their user number, pin and user pin form the password prefix that
 * starts every command. An effect waits for the properties, then either opens the Bluetooth select
 * screen when no MAC is stored or connects if disconnected. Commands are sent from per-option
 * dialogs and raise a waiting flag, which blurs the background and shows an overlay until a reply,
 * a cancel or an auto-dismiss clears it. Replies collected from the Bluetooth view model are
 * checked for "ok", and helpers turn them into display rows or user records.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import ir.syvavio.antitheft.app.core.ui.tools.image.ImageTools
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import android.os.Build
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.ConnectionState
import ir.syvavio.antitheft.app.core.model.enums.JackAdminOptions
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.ui.navigation.jackScreen.JackBottomNavItem
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.LoadingDialogOverlay
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds
import androidx.compose.ui.tooling.preview.Preview
import ir.syvavio.antitheft.app.ui.theme.TirajehTheme
import ir.syvavio.antitheft.app.ui.tools.toDisplayableBluetoothMessage

/**
 * Every log call in this file uses this tag.
 */
const val TAG = "JackBTScreenSettingsSettings"

// ==================== Composable ====================
@Composable
fun JackSettingsScreen(deviceId: Int, navController: NavController, tirajehDatabase: TirajehDatabase, bluetoothVM: BluetoothConnectionViewModel) {
    // Keyed on deviceId, so the log runs once on entry and again only when the device id changes.
    LaunchedEffect(deviceId) {
        Log.d(TAG, "🎬 JackSettingsScreen started for device: $deviceId")
    }
    val context = LocalContext.current
    // Back press returns to Home
    BackHandler {
        // Popping up to Home inclusive and then navigating to it with launchSingleTop leaves one
        // Home entry on the back stack instead of stacking another copy.
        navController.navigate(JackBottomNavItem.Home.route) {
            popUpTo(JackBottomNavItem.Home.route) { inclusive = true }
            launchSingleTop = true
        }
    }

    // ==================== Initialization ====================
    val persian = remember { LatinAndPersian() }
    val gson = remember { GsonBuilder().serializeNulls().create() }
    // Keyed on the database instance, so the repository, and the factory keyed on it, are rebuilt
    // only when a different database is passed.
    val repo = remember(tirajehDatabase) { DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao()) }
    val factory = remember(repo) { DeviceViewModelFactory(repo) }
    val viewModel = viewModel<DeviceViewModel>(factory = factory)
    val specificViewModel = viewModel<DeviceSpecificViewModel>(factory = factory)

    val showJackAdminSheet = remember { mutableStateOf(false) }
    val connectionState by bluetoothVM.connectionState.collectAsStateWithLifecycle()
    val state by bluetoothVM.receivedMessages.collectAsStateWithLifecycle()
    // Set true by a dialog submit through onSetIsWaiting, and cleared by any non-blank reply, by
    // cancelling the overlay or by its auto-dismiss.
    var isWaitingForResponse by remember { mutableStateOf(false) }

    // ==================== Data Loading ====================
    val device by viewModel.getDevice(deviceId).collectAsStateWithLifecycle(null)
    val deviceName = device?.name ?: stringResource(R.string.unknownDevice)

    val data by specificViewModel.getPropertiesWithId(deviceId).collectAsStateWithLifecycle(null)
    // Parsed again on every recomposition; until data arrives the empty object "{}" is parsed,
    // which is why the connect effect below waits for data before trusting the MAC.
    val deviceProperties = gson.fromJson(data ?: "{}", DeviceProperties::class.java)
    // Example: userNumber 1, pin 1234 and userPin 5678 give "1-1234-5678", the prefix every
    // command starts with.
    val devicePass = "${deviceProperties.userNumber}-${deviceProperties.pin}-${deviceProperties.userPin}"

    val temporaryPassword = remember { mutableStateOf<String?>(null) }
    val tempPassText = remember { mutableStateOf("") }
    val actionMode = remember { mutableStateOf<String?>(null) }
    val selectedOptionValue = remember { mutableStateOf<String?>(null) }
    val pinError = stringResource(R.string.pinError)
    // Keyed on the resolved string, so the error text is reset when stringResource returns a
    // different value.
    var pinErrorText = remember(pinError) { mutableStateOf(pinError) }
    val remoteRegisterMode = remember { mutableStateOf(false) }
    // Re-created whenever the stored pin changes, so the code shown follows the properties once
    // they load.
    val confirmationCode = remember(deviceProperties.pin) {
        mutableStateOf(deviceProperties.pin)
    }

    val receivedText = temporaryPassword.value
    // When temporaryPassword is null, an empty string is converted, giving an empty result.
    val onlyEnglish =persian. persianToEng(receivedText ?:"")

    // Dialog state for each admin option and the remote command flag
    val menuItems = remember { List(JackAdminOptions.entries.size) { mutableStateOf(false) } }
    var showAddSubMenu =remember { mutableStateOf(false) }

    // ==================== Auto-Navigate or Connect ====================
    LaunchedEffect(deviceProperties.bluetooth.bMacAddress, data == null) {
        // The effect restarts when the MAC or the loaded flag changes, and a restart cancels the
        // pending delay, so only the latest values are acted on.
        Log.d(TAG, "🔄 LaunchedEffect triggered - MAC: '${deviceProperties.bluetooth.bMacAddress}'")

        // Nothing is decided until the stored properties have loaded, so a blank default MAC
        // never sends the user to the select screen by mistake.
        delay(300.milliseconds)
        if (data == null) return@LaunchedEffect

        if (deviceProperties.bluetooth.bMacAddress.isBlank()) {
            Log.w(TAG, "⚠️ No MAC address found, navigating to select screen")
            navController.navigate("jackBluetoothSelectScreen/$deviceId") {
                // popUpTo the start destination without inclusive keeps the start entry and drops
                // everything above it, so back from the select screen returns there.
                popUpTo(navController.graph.startDestinationId)
                launchSingleTop = true
            }
        } else {
            Log.d(TAG, "✅ MAC address found: ${deviceProperties.bluetooth.bMacAddress}")
            // connectionState is read as captured in this run and is not a key, so a later state
            // change does not connect again; CONNECTING and CONNECTED both skip the call.
            if (connectionState == ConnectionState.DISCONNECTED) {
                Log.d(TAG, "🔗 Attempting auto-connect to: ${deviceProperties.bluetooth.bMacAddress}")
                bluetoothVM.connect(deviceProperties.bluetooth.bMacAddress, deviceProperties.bluetooth.bPin)
            } else {
                Log.d(TAG, "ℹ️ Already connected or connecting")
            }
        }
    }

    LaunchedEffect(connectionState) {
        Log.d(TAG, "📊 Connection state changed to: $connectionState")
    }

    // ==================== Message Processing ====================
    LaunchedEffect(state) {
        // The received chunks are joined so a reply split over several entries still matches, e.g.
        // ["O", "K\r\n"] becomes "OK\r\n" and then "ok".
        if (state.isNotEmpty()) {
            val messageSequence = state.joinToString("")
            // Any non-blank reply ends the waiting state, even one that later fails the "ok"
            // check.
            if (messageSequence.isNotBlank()) isWaitingForResponse = false

            // Strip line breaks and spaces before matching the reply
            val normalized = messageSequence.trim()
                .replace("\r", "")
                .replace("\n", "")
                .replace(" ", "")
                .lowercase()
            // Matching is by substring: "Remote Registered\r\nOK" normalizes to
            // "remoteregisteredok", which holds both words and takes the remote branch.
            if (normalized.contains("ok")) {
                if (normalized.contains("remoteregistered")) {
                    Log.d(TAG, "✅ Remote Registration OK received")
                    showAddSubMenu.value = false
                    temporaryPassword.value = null
                    // Closes the add-remote dialog along with its sub menu.
                    menuItems[JackAdminOptions.ADD_REMOTE.value].value = false
                    ToastMaker.show(context, "ریموت با موفقیت افزوده شد ✓")
                } else {
                    Log.d(TAG, "✅ General OK received")
                    temporaryPassword.value = null
                    ToastMaker.show(context, "دستور با موفقیت انجام شد ✓")
                }
                // Cleared only after an OK, so other replies stay in the list and later chunks
                // join onto them; the cleared list re-runs this effect, which does nothing on
                // empty.
                bluetoothVM.clearReceivedMessages()
            }
        }
    }

    // MARK: - UI
    val backgroundModifier = Modifier
        .fillMaxSize()
        .padding(bottom = 70.dp)
        .then(
            if (connectionState == ConnectionState.CONNECTING || isWaitingForResponse) {
                // Modifier.blur only has an effect from Android 12 (API 31), so older versions get
                // a darker plain overlay instead.
                if (Build.VERSION.SDK_INT >= 31) {
                    Modifier
                        .blur(30.dp)
                        .background(Color.Black.copy(alpha = 0.2f))
                } else {
                    Modifier.background(Color.Black.copy(alpha = 0.5f))
                }
            } else Modifier
        )
    BackgroundBox(backgroundModifier) {
        JackSettingsContent(
            singleViewModels = bluetoothVM,
            deviceProperties = deviceProperties,
            menuItems=menuItems,
            controller=navController,
            deviceId = deviceId,
                connectionState=connectionState,
            devicePass=devicePass,
            checkEndingLetter="\r\n",
            showJackAdminSheet=showJackAdminSheet,
            onlyEnglish=onlyEnglish,
            persian=persian,
            confirmationCode=confirmationCode,
            addressSubMenu=showAddSubMenu,
            temporaryPassword=temporaryPassword,
            setPopup = actionMode,
            onTempPassChange = { newValue: String -> tempPassText.value = newValue },
            onSetIsWaiting = {it: Boolean -> isWaitingForResponse=it},
            context=context,
            errorPin=pinErrorText,
            popupControl=selectedOptionValue,
            modeRemoteRegistration=remoteRegisterMode,
            state=state,
        )
    }
        // ==================== Connecting Dialog ====================
        if (connectionState == ConnectionState.CONNECTING && !isWaitingForResponse) {
            // Hidden while a command is waiting, so the two overlays never stack; cancelling it
            // disconnects the Bluetooth link.
            LoadingDialogOverlay(
                text = stringResource(R.string.waitingForBT),
                onCancel = {
                    Log.d(TAG, "❌ Connection dialog cancelled")
                    bluetoothVM.disconnect()
                }
            )
        }

        // The overlay clears the waiting flag after the given duration even when no reply came, so
        // the screen does not stay blocked.
        if (isWaitingForResponse) {
            LoadingDialogOverlay(
                text = stringResource(R.string.sendingBT),
                onCancel = {
                    Log.d(TAG, "❌ Command dialog cancelled")
                    isWaitingForResponse = false
                },
                autoDismiss = {
                    Log.d(TAG, "⏰ Command dialog auto dismissed")
                    isWaitingForResponse = false
                },
                duration = 5000L
            )
        }
}

/**
 * The admin options over Bluetooth: one button per [JackAdminOptions] entry, each raising its
 * dialog flag in [menuItems]. List users is sent at once as `<devicePass>-<keyword>\r\n` and its
 * dialog shows the users parsed from [state]; the others send from their dialog.
 */
@Composable
fun JackSettingsContent(
    singleViewModels: BluetoothConnectionViewModel,
    deviceProperties: DeviceProperties,
    menuItems: List<MutableState<Boolean>>,
    controller: NavController,
    deviceId: Int,
    connectionState: ConnectionState,
    devicePass: String,
    checkEndingLetter: String,
    showJackAdminSheet: MutableState<Boolean>,
    onlyEnglish: String,
    persian: LatinAndPersian,
    confirmationCode: MutableState<String>,
    addressSubMenu: MutableState<Boolean>,
    temporaryPassword: MutableState<String?>,
    setPopup: MutableState<String?>,
    onTempPassChange: (String) -> Unit,
    onSetIsWaiting: (Boolean) -> Unit,
    context: Context,
    errorPin: MutableState<String>,
    popupControl: MutableState<String?>,
    modeRemoteRegistration: MutableState<Boolean>,
    state: List<String>,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(top = 16.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TopScreenLogo()
        // Buttons are laid out two per row; with five options the rows hold 2, 2 and 1.
        JackAdminOptions.entries.chunked(2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                // The button whose sendValue was clicked last stays highlighted through
                // popupControl.
                row.forEach { option ->
                    ImageTools.ImageButtonWithTextBelow(
                        image = painterResource(option.resource),
                        isSelected = popupControl.value == option.sendValue,
                        onClick = {
                            popupControl.value = option.sendValue
                            // The users list is asked for at once; its dialog shows the reply.
                            if (option == JackAdminOptions.LIST_USERS) {
                                // Old replies are cleared before the request, so the users dialog
                                // shows only this answer, e.g. "1-1234-5678-<keyword>\r\n".
                                singleViewModels.clearReceivedMessages()
                                singleViewModels.sendCommand(devicePass + "-" + option.sendValue + checkEndingLetter)
                            }
                            menuItems[option.value].value = true
                        },
                        text = option.text
                    )
                }
            }
        }
        // Each other option's dialog: its fields, then "<prefix>-<keyword>[-<user>][-<pin>]".
        val userNumber = remember { mutableStateOf("") }
        // These field states are created once and shared by every option's dialog, so text typed
        // in one dialog is still there when another opens.
        val userNumberError = remember { mutableStateOf("") }
        val userPin = remember { mutableStateOf("") }
        val userPinVisible = remember { mutableStateOf(false) }
        val newDevicePassword = remember { mutableStateOf("") }
        val summaryShown = remember { mutableStateOf(false) }
        // Gives each dialog a State that always holds the latest replies without rebuilding the
        // dialogs.
        val replies = rememberUpdatedState(state)
        JackAdminOptions.entries.forEach { option ->
            CustomPopupDialog(
                isVisible = menuItems[option.value],
                onSubmit = submit@{
                    // The users list has no confirm button and its command was already sent on
                    // click, so submit does nothing for it.
                    if (option == JackAdminOptions.LIST_USERS) return@submit
                    // Examples: ADD_USER with user 3 and pin "۱۲۳۴" gives "-3-1234",
                    // CHANGE_DEVICE_PASS with "abc" gives "-abc", and other options give "-3".
                    val arguments = when (option) {
                        JackAdminOptions.ADD_USER, JackAdminOptions.CHANGE_USER_PASS ->
                            "-" + userNumber.value + "-" + persian.persianToEng(userPin.value)
                        JackAdminOptions.CHANGE_DEVICE_PASS -> "-" + persian.persianToEng(newDevicePassword.value)
                        else -> "-" + userNumber.value
                    }
                    // Replies are cleared and waiting is raised before the send, so the message
                    // effect only sees the answer to this command.
                    singleViewModels.clearReceivedMessages()
                    onSetIsWaiting(true)
                    singleViewModels.sendCommand(devicePass + "-" + option.sendValue + arguments + checkEndingLetter)
                },
                onCancel = {},
                content = {
                    JackOptionContent(
                        option, userNumber, persian, confirmationCode, context, newDevicePassword, errorPin,
                        userNumberError, userPin, userPinVisible, replies, summaryShown, this
                    )
                },
                confirmText = stringResource(R.string.send),
                showConfirmButton = option != JackAdminOptions.LIST_USERS
            )
        }
    }
}


/**
 * Unlike the automatic navigation, no popUpTo is used, so this screen stays on the back stack
 * under the select screen.
 */
private fun navigateToBluetoothSelect(controller: NavController,index: Int) {
    Log.d(TAG, "📋 Bluetooth list button clicked")
    controller.navigate("jackBluetoothSelectScreen/" + index)
}

/**
 * Each message is converted and split on its own, so a line broken across two messages stays as
 * two rows, unlike parseJackUsersList, which joins first.
 */
fun jackUserRows(messages: List<String>): List<String> =
    messages.flatMap { raw ->
        raw.toDisplayableBluetoothMessage()
            .lines()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

/**
 * Exceptions from sendCommand are caught and logged, so a failed send does not reach the caller.
 */
private fun sendAndSaveStatus(
    vm: BluetoothConnectionViewModel,
    command: String
) {
    Log.d(TAG, "📤 Sending command and saving status: '$command'")
    try {
        vm.sendCommand(command)
        Log.d(TAG, "✅ Command sent to VM")
    } catch (e: Exception) {
        Log.e(TAG, "❌ Exception in sendAndSaveStatus: ${e.message}")
    }
}

/**
 * The preview renders only the theme with no content.
 */
@Preview(name = "Jack Settings Screen Preview")
@Composable
fun JackSettingsScreenPreview() {
    TirajehTheme {
    }
}

/**
 * پارس لیست کاربران از messages
 * فقط خطوطی که با "UID:" شروع می‌شوند پردازش می‌شوند
 */
fun parseJackUsersList(messages: List<String>): List<JackUser> {
    // Chunks are joined before splitting, so "UID:1 act" and "ive\n" become the single line "UID:1
    // active".
    val joined = messages.joinToString("") { it.toDisplayableBluetoothMessage() }
    val allLines = joined
        .lines()
        .map { it.trim() }
        .filter { it.isNotEmpty() }

    val users = mutableListOf<JackUser>()

    for (line in allLines) {
        // Only trimmed lines starting with "UID:" become users; all other lines are ignored.
        if (line.startsWith("UID:")) {
            try {
                // Takes the digits after "UID:"; a line like "UID:abc" has no match and gets the
                // fixed placeholder text.
                val uidMatch = Regex("UID:(\\d+)").find(line)
                val uid = uidMatch?.groupValues?.get(1) ?: "نامشخص"

                // "inactive" also contains "active", so it is ruled out first.
                val isRemoteActive = line.contains("active", ignoreCase = true) &&
                    !line.contains("inactive", ignoreCase = true)
                // Admin status is a case-insensitive search for "[admin]" anywhere in the line.
                val isAdmin = line.contains("[admin]", ignoreCase = true)

                // Needs the exact text "Remote:yes" with no space, ignoring case; "Remote: yes"
                // does not match.
                val canLoginRemotely = line.contains("Remote:yes", ignoreCase = true)

                // Example: "UID:2 active [admin] Remote:yes" gives uid "2", active, admin and
                // remote all true.
                users.add(
                    JackUser(
                        uid = uid,
                        isActive = isRemoteActive,
                        isAdmin = isAdmin,
                        hasRemote = canLoginRemotely
                    )
                )
            } catch (e: Exception) {
                // Lines that fail to parse are skipped
            }
        }
    }

    // Returns an empty list when no line starts with "UID:".
    return users
}
