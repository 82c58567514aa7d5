/*
 * Shows one device's status and relays, and turns each control into a text command sent by SMS to
 * the device. The device row and a JSON blob of its properties come from two Room-backed view
 * models as flows. The blob is parsed with Gson into DeviceProperties on each recomposition, and a
 * LaunchedEffect keyed on its lastSync copies the status and relay states into local state and
 * enables the controls. Every handler that sends a command first sets isLoadingDialogLoaded. That
 * flag blocks further sends, blurs or darkens the background and shows a loading dialog until
 * cancel, dismiss, timeout or a new non-null lastSync clears it.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import android.content.Context
import android.os.Build
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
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
import ir.syvavio.antitheft.app.ui.theme.HalfActiveColor
import ir.syvavio.antitheft.app.ui.theme.HalfActiveColorDark
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColorDark
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.tools.CustomSwitch
import ir.syvavio.antitheft.app.ui.tools.buttons.StaticArcButton
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory

/**
 * deviceId selects the device flows, the SmsSender and the logs route. context supplies strings
 * and is handed to SmsSender. tirajehDatabase supplies the two DAOs behind both view models.
 */
@Composable
fun RelaysDetailsScreen(deviceId: Int, navController: NavController, context: Context, tirajehDatabase: TirajehDatabase) {
    // Set to true before every send and checked by every send handler, so only one command can be
    // pending at a time. It also drives the overlay modifier and the dialog. It is cleared by
    // dialog dismiss, cancel or timeout, or by the effect when a non-null lastSync arrives.
    var isLoadingDialogLoaded by remember { mutableStateOf(false) }
    // Passed as the default selection to each status button. It starts empty and becomes the
    // string "null" when deviceStatus is null; neither equals any of the three item ids, so no
    // status is preselected.
    var defaultSelectedId by remember { mutableStateOf("") }
    // These relay flags are written only by the effect, never by the switch callbacks. A toggle
    // therefore sends a command but the switch keeps showing the last synced state until new
    // properties arrive.
    var relay1Active by remember { mutableStateOf(false) }
    var relay2Active by remember { mutableStateOf(false) }
    var relay3Active by remember { mutableStateOf(false) }
    val persianConverts = LatinAndPersian()
    val gson = GsonBuilder().serializeNulls().create()
    // One factory builds both view models from a repository over the device and device-specific
    // DAOs. viewModel() keeps each instance for the current ViewModelStoreOwner, so they are not
    // rebuilt on recomposition.
    val factory =
        DeviceViewModelFactory(DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao()))
    val deviceViewModel: DeviceViewModel = viewModel(factory = factory)
    val deviceSpecificViewModel: DeviceSpecificViewModel = viewModel(factory = factory)
    // device is null until the flow emits, so title falls back to the unknownDevice string. That
    // fallback also reaches SmsSender and the status text.
    val device by deviceViewModel.getDevice(deviceId).collectAsStateWithLifecycle(initialValue = null)
    val title = device?.name ?: stringResource(R.string.unknownDevice)
    var properties by remember { mutableStateOf<DeviceProperties?>(null) }
    var isButtonsEnabled by remember { mutableStateOf(false) }
    // propertiesWithId is null before the first emission or when nothing is stored. The parse
    // below then reads "{}", giving an object with no field set from JSON, so lastSync is absent
    // and the controls stay disabled.
    val propertiesWithId by deviceSpecificViewModel.getPropertiesWithId(deviceId).collectAsStateWithLifecycle(initialValue = null)
    // Runs on every recomposition and replaces the state value with a freshly parsed object. The
    // later properties reads always see the latest stored JSON.
    properties = gson.fromJson(propertiesWithId ?: "{}", DeviceProperties::class.java)
    // derivedStateOf re-reads properties, which is state, so the text follows each new parse
    // without remember keys. It shows a Persian date when lastSync exists, otherwise the notSynced
    // string.
    val lastSyncText by remember {
        derivedStateOf {
            properties?.lastSync?.let { convertToPersianDate(it) } ?: context.getString(R.string.notSynced)
        }
    }
    // simSlot and pin come from the latest parse. pin is appended to every command, for example
    // pin "1234" with the active button gives "ON-1234".
    val simSlot = properties?.selectedSimSlot
    val pin = properties?.pin
    // A new sender is built on each recomposition from the current context, deviceId and title.
    // The handlers below capture the instance from the composition that created them.
    val smsSender = SmsSender(context, deviceId, title)
    // The same group id is passed to all three status buttons so they share one selection group.
    val statusGroup = "statusGroup"
    // Keyed on the lastSync value, so the effect reruns only when that value changes; a
    // re-emission with the same lastSync leaves the dialog open. For example, a command is sent
    // and the dialog shows. The stored properties then update with a newer lastSync, the effect
    // reruns and clears the flag, which closes the dialog and refreshes the controls.
    LaunchedEffect(properties?.lastSync) {
        if (properties?.lastSync != null) {
            isButtonsEnabled = true
            isLoadingDialogLoaded = false
            // The when has no else, so it covers null plus every DeviceStatus constant. For
            // example, HALF_ACTIVE maps to "deviceHalfActive", the itemId of the first status
            // button, which becomes preselected.
            defaultSelectedId = when (properties?.deviceStatus) {
                null -> "null"
                DeviceStatus.ACTIVE -> "deviceActive"
                DeviceStatus.INACTIVE -> "deviceInactive"
                DeviceStatus.HALF_ACTIVE -> "deviceHalfActive"
            }
            // Only RelayState.ON gives true; a null property or any other state shows the switch
            // as off.
            relay1Active = properties?.relay1Active == RelayState.ON
            relay2Active = properties?.relay2Active == RelayState.ON
            relay3Active = properties?.relay3Active == RelayState.ON
        }
    }
    // Fills the screen but leaves 70 dp free at the bottom. It is a var so the loading state can
    // append an overlay to it.
    var overlayModifier = Modifier
        .fillMaxSize()
        .padding(bottom = 70.dp)
    if (isLoadingDialogLoaded) {
        // Blur only takes effect from Android 12 (API S) on. There a blur with a light 0.2 black
        // tint is used; older versions get a darker 0.5 tint instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            overlayModifier = overlayModifier
                .blur(30.dp)
                .background(Color.Black.copy(0.2f))
        }
        else{
            overlayModifier = overlayModifier
                .background(Color.Black.copy(0.5f))
        }
    }
    BackgroundBox(modifier = overlayModifier) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart){
            Column(
                modifier = Modifier.fillMaxSize().padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TopScreenLogo()
                // container
                Column(
                    modifier = Modifier.fillMaxSize()
                        .clip(RoundedCornerShape(
                            topStart = 84.dp,
                            topEnd = 84.dp
                        ))
                        .background(
                            if (!isSystemInDarkTheme())
                                AddDevBg
                            else
                                AddDevBgDark
                        )
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    TransitionAwareContent {
                        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                            Spacer(Modifier.fillMaxWidth().height(24.dp))
                            // Turns a stored local number into international form by dropping its
                            // first character, for example "09121234567" becomes "+989121234567";
                            // without a stored SIM number there is no recipient and nothing is sent.
                            val intlNumber = properties?.simCardNumber?.let { "+98${it.drop(1)}" }
                            // A bordered pill holding the summary sentence built from the
                            // mainStatusText resource.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                                    .border(
                                        BorderStroke(
                                            width = 2.dp,
                                            color = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
                                        ),
                                        shape = RoundedCornerShape(48.dp)
                                    ),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The number is turned back into local form by replacing "+98"
                                // with "0", for example "+989121234567" becomes "09121234567".
                                // Without a SIM number orEmpty inserts nothing. The whole
                                // formatted sentence then passes through engToPersian.
                                Text(
                                    text = persianConverts.engToPersian(
                                        stringResource(
                                            R.string.mainStatusText,
                                            title,
                                            intlNumber?.replace("+98","0").orEmpty(),
                                            lastSyncText
                                        )
                                    ),
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp,vertical = 4.dp),
                                    color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                                    textAlign = TextAlign.Justify,
                                    style = customTypography.bodyLarge
                                )
                            }
                            Spacer(Modifier.fillMaxWidth().height(8.dp))
                            // A transparent container makes only the 2 dp rounded border visible.
                            val serviceOn = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
                            // Navigates to the logs route for this device, for example deviceId 7
                            // opens "deviceLogs/7". It is drawn at half alpha and is inert until
                            // the first sync enables buttons. Unlike the command controls it does
                            // not check the loading flag.
                            Button(
                                onClick = { navController.navigate("deviceLogs/$deviceId") },
                                modifier = Modifier
                                    .alpha(if (isButtonsEnabled) 1f else 0.5f)
                                    .width(180.dp)
                                    .border(
                                        width = 2.dp,
                                        color = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
                                        shape = RoundedCornerShape(48.dp)
                                    ),
                                enabled = isButtonsEnabled,
                                colors = serviceOn,
                                content = ComposableSingletonsRelaysDetailsScreenKt.recentLogsButtonContent
                            )
                            // selectors
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(4.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Spacer(Modifier.height(8.dp))
                                // Device status + power selector
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 24.dp),
                                    horizontalArrangement = Arrangement.SpaceEvenly,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The three status buttons each send a different command: half
                                    // active sends "PARSET-", inactive "OFF-" and active "ON-",
                                    // each followed by the pin. They are clickable only after a
                                    // sync. Only the active button omits contentColor.
                                    ImageTools.ImageButtonWithTextBelow(
                                        groupId = statusGroup,
                                        itemId = "deviceHalfActive",
                                        defaultSelectedId = defaultSelectedId,
                                        image = painterResource(R.drawable.half_active),
                                        text = stringResource(R.string.halfActive),
                                        onItemSelected = {
                                            if (!isLoadingDialogLoaded) {
                                                // The flag is set before sending so any other tap,
                                                // on this or another control, is ignored until the
                                                // dialog is closed.
                                                isLoadingDialogLoaded = true
                                                smsSender.sendSms(
                                                    phoneNumber = intlNumber,
                                                    message = "PARSET-" + pin,
                                                    sendingSim = simSlot!!,
                                                )
                                            }
                                        },
                                        contentColor = if (isSystemInDarkTheme()) HalfActiveColorDark else HalfActiveColor,
                                        clickable = isButtonsEnabled
                                    )
                                    ImageTools.ImageButtonWithTextBelow(
                                        groupId = statusGroup,
                                        itemId = "deviceInactive",
                                        defaultSelectedId = defaultSelectedId,
                                        image = painterResource(R.drawable.not_active),
                                        text = stringResource(R.string.disable),
                                        onItemSelected = {
                                            if (!isLoadingDialogLoaded) {
                                                isLoadingDialogLoaded = true
                                                smsSender.sendSms(
                                                    phoneNumber = intlNumber,
                                                    message = "OFF-" + pin,
                                                    sendingSim = simSlot!!,
                                                )
                                            }
                                        },
                                        contentColor = if (isSystemInDarkTheme()) InvisibilityIconColorDark else InvisibilityIconColor,
                                        clickable = isButtonsEnabled
                                    )
                                    ImageTools.ImageButtonWithTextBelow(
                                        groupId = statusGroup,
                                        itemId = "deviceActive",
                                        defaultSelectedId = defaultSelectedId,
                                        image = painterResource(R.drawable.active),
                                        text = stringResource(R.string.active),
                                        onItemSelected = {
                                            if (!isLoadingDialogLoaded) {
                                                isLoadingDialogLoaded = true
                                                smsSender.sendSms(
                                                    phoneNumber = intlNumber,
                                                    message = "ON-" + pin,
                                                    sendingSim = simSlot!!,
                                                )
                                            }
                                        },
                                        clickable = isButtonsEnabled
                                    )
                                }
                                // Both keys are literals in this map, so the lookups with !! below
                                // always find a value.
                                val onOffTexts = mapOf(
                                    "On" to stringResource(R.string.enable),
                                    "Off" to stringResource(R.string.disable)
                                )
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 4.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Switch column
                                    Column(
                                        modifier = Modifier
                                            .weight(1f)
                                            .fillMaxWidth(),
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        verticalArrangement = Arrangement.spacedBy(16.dp)
                                    ) {
                                        // The command depends on the requested new state. For
                                        // example, turning relay 1 on with pin "1234" sends
                                        // "RL1ON-1234", and turning it off sends "RL1OFF-1234".
                                        // checked stays bound to relay1Active, so the switch does
                                        // not flip until a sync changes that flag.
                                        CustomSwitch(
                                            title = "رله ۱",
                                            checked = relay1Active,
                                            onCheckedChange = {
                                                if (!isLoadingDialogLoaded){
                                                    isLoadingDialogLoaded = true
                                                    val action = if (it) "RL1ON-" else "RL1OFF-"
                                                    smsSender.sendSms(
                                                        phoneNumber = intlNumber,
                                                        message = action + pin,
                                                        sendingSim = simSlot!!,
                                                    )
                                                }

                                            },
                                            textOn = onOffTexts["On"]!!,
                                            textOff = onOffTexts["Off"]!!
                                        )
                                        // Same pattern for relay 2, sending "RL2ON-" or "RL2OFF-"
                                        // plus the pin.
                                        CustomSwitch(
                                            title = "رله ۲",
                                            checked = relay2Active,
                                            onCheckedChange = {
                                                if (!isLoadingDialogLoaded){
                                                    isLoadingDialogLoaded = true
                                                    val action = if (it) "RL2ON-" else "RL2OFF-"
                                                    smsSender.sendSms(
                                                        phoneNumber = intlNumber,
                                                        message = action + pin,
                                                        sendingSim = simSlot!!,
                                                    )
                                                }

                                            },
                                            textOn = onOffTexts["On"]!!,
                                            textOff = onOffTexts["Off"]!!
                                        )
                                        // Same pattern for relay 3, sending "RL3ON-" or "RL3OFF-"
                                        // plus the pin.
                                        CustomSwitch(
                                            title = "رله ۳",
                                            checked = relay3Active,
                                            onCheckedChange = {
                                                if (!isLoadingDialogLoaded){
                                                    isLoadingDialogLoaded = true
                                                    val action = if (it) "RL3ON-" else "RL3OFF-"
                                                    smsSender.sendSms(
                                                        phoneNumber = intlNumber,
                                                        message = action + pin,
                                                        sendingSim = simSlot!!,
                                                    )
                                                }
                                            },
                                            textOn = onOffTexts["On"]!!,
                                            textOff = onOffTexts["Off"]!!
                                        )
                                    }
                                    // The only command that changes no setting: it sends "STATUS-"
                                    // plus the pin. Its weight of 1f splits the row width evenly
                                    // with the switch column.
                                    StaticArcButton(
                                        modifier = Modifier
                                            .weight(1f)
                                            .fillMaxWidth()
                                            .height(144.dp)
                                            .width(120.dp)
                                            .padding(bottom = 26.dp),
                                        onClick = {
                                            if (!isLoadingDialogLoaded){
                                                isLoadingDialogLoaded = true
                                                smsSender.sendSms(
                                                    phoneNumber = intlNumber,
                                                    message = "STATUS-" + pin,
                                                    sendingSim = simSlot!!,
                                                )
                                            }
                                        },
                                        text = stringResource(R.string.circleStartText)
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Loading dialog on top of everything
            if (isLoadingDialogLoaded) {
                // usePlatformDefaultWidth = false lets the content fill the window instead of the
                // platform dialog width. onDismissRequest clears the flag, which both hides the
                // dialog and unlocks the send handlers.
                Dialog(
                    onDismissRequest = { isLoadingDialogLoaded = false },
                    properties = DialogProperties(
                        usePlatformDefaultWidth = false
                    )
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The timer runs 60000 ms, that is 60 seconds. Cancel and timeout both
                        // just clear the flag: that closes the dialog and re-enables sends, but
                        // any SMS already handed to the sender is not withdrawn.
                        LoadingDialog(
                            timerDuration = 60000L,
                            dialogText = stringResource(R.string.waitingForResponse),
                            onCancel = {isLoadingDialogLoaded = false},
                            onTimeout = {isLoadingDialogLoaded = false}
                        )
                    }
                }
            }
        }
    }
}
/**
 * The preview opens the real database from the preview context and shows device 1. What it
 * displays depends on that database's contents.
 */
@PreviewScreenSizes
@Composable
fun RelaysDetailsScreenPreview() {
    // A fresh controller is enough here, since the preview only navigates if the logs button is
    // pressed.
    val controller = rememberNavController()
    val database = TirajehDatabase.getDatabase(LocalContext.current)
    RelaysDetailsScreen(
        1,
        controller,
        LocalContext.current,
        database
    )
}
