/*
 * Shows the settings page for one device and turns some of its choices into SMS commands sent to
 * that device. The device record, its stored properties JSON and its newest log come from the Room
 * database through three view models that share one factory. Parsing the JSON gives the SIM
 * number, slot, PIN and operator used to build each message. Two flags control the flow.
 * buttonsClickable keeps every button disabled until the device has synced or has replied by SMS.
 * isLoadingDialogLoaded blocks a second send and shows a blurred loading overlay until a reply log
 * arrives, the timer ends or the user cancels.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import android.annotation.SuppressLint
import android.os.Build
import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.CallPriority
import ir.syvavio.antitheft.app.core.model.enums.DeviceLogsTypes
import ir.syvavio.antitheft.app.core.model.enums.OperatorsEnum
import ir.syvavio.antitheft.app.core.model.enums.SettingItems
import ir.syvavio.antitheft.app.core.ui.tools.image.ImageTools
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.TirajehTheme
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.Teal700
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.DeviceLogsViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * Builds the repository, view models and SMS sender from the given database and deviceId on each
 * recomposition. Button taps either navigate with deviceId in the route or open one of the confirm
 * dialogs held in dialogStates. Confirming the date-time, charge or call-order dialog sends one
 * SMS and then waits for the device's reply.
 */
@SuppressLint("LocalContextConfigurationRead")
@Composable
fun SettingsScreen(
    navController: NavController,
    tirajehDatabase: TirajehDatabase,
    deviceId: Int
) {
    // The lambda is remembered per navController, so BackHandler gets the same instance across
    // recompositions unless the controller changes.
    val onBack: () -> Unit = remember(navController) {
        {
            navController.navigate("MainDetailsScreen") {
                // With inclusive = true, the existing MainDetailsScreen entry and everything above
                // it, this screen included, are popped before it is navigated to again. Back
                // therefore returns to a single fresh copy and does not grow the stack.
                popUpTo("MainDetailsScreen") { inclusive = true }
                launchSingleTop = true
            }
        }
    }
    // Replaces the default pop on the system back gesture, so back always takes the route above.
    BackHandler(onBack = onBack)

    // The pattern gives day/month/two-digit-year, a dash, then 24-hour time, for example
    // "05/03/24-14:07:09". The device command depends on exactly this layout, so the pattern must
    // not change; the device reads Latin digits, whatever the phone's locale.
    val sdf = SimpleDateFormat("dd/MM/yy-HH:mm:ss", Locale.US)
    // Holds the time string to be sent, formatted once on first composition. It is kept as a State
    // object, not only as a delegate, so it can be handed to tickFormattedDate, which updates it
    // while the date-time dialog is open.
    val selectedDateTimeState = remember {
        mutableStateOf(sdf.format(Date()))
    }
    // Reads and writes the same state as selectedDateTimeState. The TIMES message and the
    // displayed text both read this value.
    var selectedDateTime by selectedDateTimeState

    // Stores the CallPriority value itself, not an index into the list. The CASMP message embeds
    // this integer unchanged.
    var selectedOption by remember { mutableIntStateOf(CallPriority.CALL_FIRST.value) }

    // Passed as the enabled flag to every button, so nothing can be tapped before the first sync
    // or SMS reply. The code here only ever sets it to true.
    var buttonsClickable by remember { mutableStateOf(false) }

    // Shared by the three send branches, the blur modifier and the loading Dialog. It is set
    // before sending and cleared by a reply, dismiss, timeout or cancel.
    var isLoadingDialogLoaded by remember { mutableStateOf(false) }

    // One visibility flag per SettingItems entry. A button opens its dialog by setting
    // dialogStates[item.value], and the loop below maps each position back with
    // SettingItems.fromInt(index). An item's value must therefore equal its position in this list.
    val dialogStates = remember { List(SettingItems.entries.size) { mutableStateOf(false) } }

    val context = LocalContext.current

    // Used only to show digits in Persian form. The values that go into messages stay in Latin
    // digits.
    val localPersianNumbers = LatinAndPersian()
    val gson = GsonBuilder().serializeNulls().create()

    // The repository is rebuilt on every recomposition. viewModel() returns an existing ViewModel
    // of the same class when one is already stored for this owner, so the factory only matters on
    // first creation.
    val deviceRepository = DeviceRepository(
        tirajehDatabase.deviceDao(),
        tirajehDatabase.deviceSpecificDataDao(),
        tirajehDatabase.deviceLogsDao()
    )
    val deviceViewModelFactory = DeviceViewModelFactory(deviceRepository)
    val deviceViewModel: DeviceViewModel = viewModel(factory = deviceViewModelFactory)
    // The same factory creates three different view model classes. Each is stored under its own
    // class, so they do not replace one another.
    val deviceSpecificViewModel: DeviceSpecificViewModel = viewModel(factory = deviceViewModelFactory)
    // Null until the first row is emitted. Until then, and when no device matches, the name falls
    // back to the unknownDevice string, and SmsSender is built with that name.
    val curDevice by deviceViewModel.getDevice(deviceId).collectAsStateWithLifecycle(null)
    val deviceName = curDevice?.name ?: stringResource(R.string.unknownDevice)

    // The remembered initial value is replaced on every recomposition by the parse below, so this
    // state always mirrors the latest collected JSON.
    var deviceProperties by remember {
        mutableStateOf<DeviceProperties?>(
            null
        )
    }

    val curDeviceProperties by deviceSpecificViewModel.getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(null)

    // When no properties row has been collected yet, "{}" is parsed. That gives an object whose
    // fields are not filled from JSON. Its lastSync stays unset, so the buttons stay disabled.
    deviceProperties = gson.fromJson(
        curDeviceProperties ?: "{}",
        DeviceProperties::class.java
    )

    // Read straight from the parsed properties on each recomposition. selectedSimSlot is passed
    // with !! to every send, and pin is appended to every message.
    val selectedSimSlot = deviceProperties?.selectedSimSlot
    val pin = deviceProperties?.pin

    // Created anew on each recomposition with the current context, deviceId and the resolved
    // device name.
    val smsSender =
            SmsSender(context, deviceId, deviceName)

    // The first character of the stored SIM number is dropped and "+98" is put in front. For
    // example, "09121234567" becomes "9121234567" and then "+989121234567". If no number is
    // stored, there is no recipient and nothing is sent.
    val phoneNumber = deviceProperties?.simCardNumber?.drop(1)
    val internationalNumber = phoneNumber?.let { "+98$it" }

    val deviceLogVM: DeviceLogsViewModel = viewModel(factory = deviceViewModelFactory)
    // Emits null first, then the newest log for this device. Each new log restarts the reply
    // effect below.
    val lastLog by deviceLogVM.getLastLog(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)

    // Keyed on lastSync, so it reruns whenever the sync time changes. Any non-null value enables
    // the buttons.
    LaunchedEffect(deviceProperties?.lastSync) { if (deviceProperties?.lastSync != null) buttonsClickable = true }
    // The loading dialog is cleared only when the newest log is an incoming SMS, so a reply from
    // the device ends the wait. Other log types leave the dialog up until its own timeout or
    // cancel. The type is read with the log, so it is the one that came with it.
    LaunchedEffect(lastLog) { val lastLogType = deviceLogVM.getLastLogType(deviceId).first(); if (lastLog != null) if (lastLogType == DeviceLogsTypes.SMS_RECEIVED_LOGS.value) {
        // Both flags are reset together. The overlay and blur go away, and the next confirm can
        // send again because the send branches check isLoadingDialogLoaded.
        buttonsClickable = true
        isLoadingDialogLoaded = false
    } }

    // Blur/dim the background while the loading dialog is shown
    val backgroundModifier = remember(isLoadingDialogLoaded) {
        // remember is keyed on isLoadingDialogLoaded, so the chain is rebuilt only when the
        // overlay opens or closes. The bottom 70.dp padding applies in both states.
        val base = Modifier
            .fillMaxSize()
            .padding(bottom = 70.dp)
        if (isLoadingDialogLoaded) {
            // Modifier.blur takes effect only on Android 12 (API 31) and later. Older versions get
            // no blur and instead a darker tint, 0.5 alpha instead of 0.2, over the same area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                base
                    .blur(radius = 30.dp)
                    .background(Color.Black.copy(alpha = 0.2f))
            } else {
                base.background(Color.Black.copy(alpha = 0.5f))
            }
        } else {
            base
        }
    }

    BackgroundBox(modifier = backgroundModifier) {
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TopScreenLogo()

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)
                )

                // Forces right-to-left layout for the whole sheet, whatever the phone's locale. In
                // the Row below, the first Column (charge, date-time, contacts) is therefore
                // placed on the right.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                // clip comes before background, so the sheet colour is cut to the 84.dp rounded
                // top corners. verticalScroll comes last, so the content scrolls inside that
                // shape.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                        .background(
                            if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg
                        )
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    TransitionAwareContent {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {

                            // Both child columns use weight(1f), so each takes half of the width
                            // left after the 16.dp side padding.
                            Row(
                                modifier = Modifier
                                        .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.SpaceEvenly
                            ) {
                                Column(
                                    modifier = Modifier
                                            .weight(1f)
                                        .padding(top = 32.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // The item's value goes in, as a string, in both of the first
                                    // two arguments. The painter is chosen by system theme.
                                    // Tapping opens the charge confirm dialog by flagging its slot
                                    // in dialogStates.
                                    ImageTools.ImageButtonWithTextBelow(
                                        SettingItems.CHARGE_SETTINGS.value.toString(),
                                        SettingItems.CHARGE_SETTINGS.value.toString(),
                                        if (isSystemInDarkTheme()) painterResource(R.drawable.ic_getting_charge_ss) else painterResource(R.drawable.ic_getting_charge_ss_light),
                                        stringResource(R.string.chargeSettings),
                                        null,
                                        { dialogStates[SettingItems.CHARGE_SETTINGS.value].value = true },
                                        false,
                                        buttonsClickable
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))

                                    // Opens the date-time dialog, whose body starts the ticking
                                    // effect as soon as it enters composition.
                                    ImageTools.ImageButtonWithTextBelow(
                                        SettingItems.DATE_TIME.value.toString(),
                                        SettingItems.DATE_TIME.value.toString(),
                                        if (isSystemInDarkTheme()) painterResource(R.drawable.ic_date_time_ss) else painterResource(R.drawable.ic_date_time_ss_light),
                                        stringResource(R.string.dateTime),
                                        null,
                                        { dialogStates[SettingItems.DATE_TIME.value].value = true },
                                        false,
                                        buttonsClickable
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))

                                    // Goes to another screen rather than opening a dialog, so the
                                    // CONTACT_SETTINGS slot in dialogStates is never set from
                                    // here.
                                    ImageTools.ImageButtonWithTextBelow(
                                        SettingItems.CONTACT_SETTINGS.value.toString(),
                                        SettingItems.CONTACT_SETTINGS.value.toString(),
                                        if (isSystemInDarkTheme()) painterResource(R.drawable.ic_contact_settings) else painterResource(R.drawable.ic_contact_settings_light),
                                        stringResource(R.string.contactSettings),
                                        null,
                                        { navController.navigate("contactSettingsScreen/$deviceId") },
                                        false,
                                        buttonsClickable
                                    )
                                }

                                Column(
                                    modifier = Modifier
                                            .weight(1f)
                                        .padding(top = 32.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {

                                    // Also navigates with deviceId in the route. Its dialog slot
                                    // stays false, so the ZONE_MODE branches below do nothing.
                                    ImageTools.ImageButtonWithTextBelow(
                                        SettingItems.ZONE_MODE.value.toString(),
                                        SettingItems.ZONE_MODE.value.toString(),
                                        if (isSystemInDarkTheme()) painterResource(R.drawable.ic_zone_mode_settings_ss) else painterResource(R.drawable.ic_zone_mode_settings_ss_light),
                                        stringResource(R.string.zoneModeSettings),
                                        null,
                                        { navController.navigate("zonesList/$deviceId") },
                                        false,
                                        buttonsClickable
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))

                                    // Tapping sets the CALL_ORDER slot, using the enum's value as
                                    // the index like the other dialog buttons.
                                    ImageTools.ImageButtonWithTextBelow(
                                        SettingItems.CALL_ORDER.toString(),
                                        SettingItems.CALL_ORDER.toString(),
                                        if (isSystemInDarkTheme()) painterResource(R.drawable.ic_call_order_ss) else painterResource(R.drawable.ic_call_order_ss_light),
                                        stringResource(R.string.callOrder),
                                        null,
                                        { dialogStates[SettingItems.CALL_ORDER.value].value = true },
                                        false,
                                        buttonsClickable
                                    )

                                    Spacer(modifier = Modifier.height(16.dp))

                                    // Navigates to the alarm settings route. The label comes from
                                    // R.string.anotherText5.
                                    ImageTools.ImageButtonWithTextBelow(
                                        SettingItems.ALARM_SETTINGS.value.toString(),
                                        SettingItems.ALARM_SETTINGS.value.toString(),
                                        if (isSystemInDarkTheme()) painterResource(R.drawable.ic_alarm_settings_ss) else painterResource(R.drawable.ic_alarm_settings_ss_light),
                                        stringResource(R.string.anotherText5),
                                        null,
                                        { navController.navigate("alarmSettings/$deviceId") },
                                        false,
                                        buttonsClickable
                                    )
                                }
                            }
                        }
                    }

                    // Composes a CustomPopupDialog for every SettingItems entry, each tied to its
                    // own visibility state. The lambdas passed are, in order, the send action, a
                    // close action and the dialog body, followed by the send label string.
                    dialogStates.forEachIndexed { index, mutableState ->
                        val dialogType: SettingItems = SettingItems.fromInt(index)
                        val sendSmsString = stringResource(R.string.send)
                        CustomPopupDialog(
                            mutableState,
                            {
                                // Each send branch first checks isLoadingDialogLoaded. While a
                                // reply is awaited, confirming again sends nothing but still
                                // closes the dialog, because the close after this when runs in
                                // every case.
                                when (dialogType) {
                                    SettingItems.DATE_TIME -> {
                                            if (!isLoadingDialogLoaded) {
                                        isLoadingDialogLoaded = true

                                        // With the time "05/03/24-14:07:09" and a PIN of 1234, the
                                        // text sent is "TIMES-05/03/24-14:07:09-1234". The time is
                                        // whatever the ticking state held when the user confirmed.
                                        val message = "TIMES-${selectedDateTime}-${pin}"
                                        // The message goes to the +98 number built from the stored
                                        // SIM number, through the SIM slot saved in the
                                        // properties.
                                        smsSender.sendSms(internationalNumber, message, selectedSimSlot!!)
                                    }
                                }
                                    SettingItems.CHARGE_SETTINGS -> {
                                            if (!isLoadingDialogLoaded) {
                                        isLoadingDialogLoaded = true

                                        // Balance-check code depends on the SIM operator
                                        val chargeCode = when (deviceProperties!!.selectedOperator) {
                                            // selectedOperator is compared with each enum's
                                            // toString(). The nested templates only join
                                            // constants, so "*141${"*1"}" is just "*141*1". For
                                            // MCI, the message becomes "*140*11#-1234" with PIN
                                            // 1234. The else case covers any other or missing
                                            // operator and uses the same code as MCI.
                                            OperatorsEnum.IRANCELL.toString() -> "*141${"*1"}"
                                            OperatorsEnum.RIGHTEL.toString() -> "*140"
                                            OperatorsEnum.MCI.toString() -> "*140${"*11"}"
                                            else -> "*140*11"
                                        }
                                        val message = "${chargeCode}#-$pin"
                                        smsSender.sendSms(internationalNumber, message, selectedSimSlot!!)
                                    }
                                }
                                    SettingItems.CALL_ORDER -> {
                                            if (!isLoadingDialogLoaded) {
                                        isLoadingDialogLoaded = true

                                        // Sends the selected CallPriority value. With PIN 1234,
                                        // the text is "CASMP-" followed by that integer, then
                                        // "-1234".
                                        val message = "CASMP-${selectedOption}-${pin}"
                                        smsSender.sendSms(internationalNumber, message, selectedSimSlot!!)
                                    }
                                }

                                    // These items never set their dialog flag, since their buttons
                                    // navigate or are not shown. The branches are empty only
                                    // because a when over an enum must cover every entry.
                                    SettingItems.ZONE_MODE -> {}
                                    SettingItems.WIRELESS_ZONE -> {}
                                    SettingItems.CONTACT_SETTINGS -> {}
                                    SettingItems.ALARM_SETTINGS -> {}
                                }
                                    // Runs after the when in every case, so the dialog closes
                                    // whether or not an SMS was sent.
                                    mutableState.value = false
                            },
                            { mutableState.value = false },
                            {
                                when (dialogType) {
                                    // The body shows the value that will be sent. It keeps
                                    // updating while the dialog is open, so confirming sends the
                                    // last ticked time.
                                    SettingItems.DATE_TIME -> {
                                            // The key is Unit, so this runs each time the dialog
                                            // content enters composition: the time to be sent
                                            // ticks every second while the dialog is open.
                                            LaunchedEffect(Unit) {
                                                // Gets the dialog's own visibility state along with
                                                // the formatter and the time state. This call is the
                                                // only place on the screen that changes the time
                                                // after its first value.
                                                tickFormattedDate(mutableState, sdf, selectedDateTimeState)
                                            }

                                        Column(
                                            modifier = Modifier
                                                .padding(16.dp),
                                            horizontalAlignment = Alignment.Start
                                        ) {
                                            Text(
                                                text = stringResource(R.string.sent_time),
                                                fontSize = 18.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                            )

                                            // Only the display is converted to Persian digits.
                                            // selectedDateTime itself keeps Latin digits for the
                                            // message.
                                            Text(
                                                    text = localPersianNumbers.engToPersian(selectedDateTime),
                                                fontSize = 18.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                            )
                                        }
                                    }

                                    // Lists every CallPriority entry as a radio choice. The choice
                                    // only updates selectedOption and is sent when the dialog is
                                    // confirmed.
                                    SettingItems.CALL_ORDER -> {
                                        Column(
                                            modifier = Modifier
                                                .padding(16.dp),
                                            horizontalAlignment = Alignment.Start
                                        ) {
                                            Text(
                                                text = stringResource(R.string.selectTheOption),
                                                fontSize = 18.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                            )

                                            // Radio buttons
                                            CallPriority.entries.forEach { option ->
                                                Row(
                                                    Modifier
                                                        .fillMaxWidth()
                                                        .selectable(
                                                            selected = (option.value == selectedOption),
                                                            onClick = {
                                                                selectedOption = option.value
                                                            },
                                                            role = Role.RadioButton
                                                        )
                                                        .padding(8.dp),
                                                    horizontalArrangement = Arrangement.Start,
                                                    verticalAlignment = Alignment.CenterVertically
                                                ) {
                                                    // The whole row is selectable with the RadioButton
                                                    // role, and the button's own onClick sets the same
                                                    // value. Tapping either the row or the circle
                                                    // selects the option, and exactly one entry matches
                                                    // selectedOption at a time.
                                                    RadioButton(
                                                        selected = (option.value == selectedOption),
                                                        onClick = {
                                                            selectedOption = option.value
                                                        },
                                                        colors = RadioButtonDefaults.colors(
                                                            selectedColor = Teal700,
                                                            unselectedColor = Color.Gray,
                                                            disabledSelectedColor = Color.LightGray,
                                                            disabledUnselectedColor = Color.DarkGray,
                                                        )
                                                    )

                                                    // Labels each choice with the enum's text property,
                                                    // which is not looked up from string resources.
                                                    Text(
                                                        text = option.text,
                                                        modifier = Modifier
                                                            .padding(start = 8.dp),
                                                        fontSize = 16.sp,
                                                        color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                                    )
                                                }
                                            }
                                        }
                                    }

                                    // The charge dialog has no inputs. Its body is a single
                                    // centred confirmation text, and confirming sends the
                                    // operator-specific code.
                                    SettingItems.CHARGE_SETTINGS -> {
                                        Column(
                                            modifier = Modifier
                                                .padding(16.dp),
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            Text(
                                                text = "\u0622\u06cc\u0627 \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f\u061f",
                                                fontSize = 18.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                textAlign = TextAlign.Center,
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                            )
                                        }
                                    }

                                    // As in the send action, these entries never open a dialog, so
                                    // they have no body.
                                    SettingItems.ZONE_MODE -> {}
                                    SettingItems.WIRELESS_ZONE -> {}
                                    SettingItems.CONTACT_SETTINGS -> {}
                                    SettingItems.ALARM_SETTINGS -> {}
                                }
                            },
                            sendSmsString
                        )
                        }
                    }
                }
            }
        }
    }

    // Composed outside BackgroundBox, so the overlay is not blurred with the page. Dismiss,
    // timeout and cancel all clear the flag, which also removes the blur. None of them touch
    // buttonsClickable.
    if (isLoadingDialogLoaded) {
        Dialog(
            onDismissRequest = { isLoadingDialogLoaded = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // usePlatformDefaultWidth = false together with fillMaxSize lets the loading content
            // cover the whole window instead of the platform's default dialog width.
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // The 60000L duration is handed to LoadingDialog, whose onTimeout ends the wait
                // when no reply has cleared it first.
                LoadingDialog(
                    timerDuration = 60000L,
                    dialogText = stringResource(R.string.waitingForResponse),
                    onTimeout = { isLoadingDialogLoaded = false },
                    onCancel = { isLoadingDialogLoaded = false }
                )
            }
        }
    }
}

/**
 * Renders the screen against the real database from TirajehDatabase.getDatabase, using the
 * preview's context and device id 1. A device and properties row must exist for that id for the
 * preview to show more than the disabled, unsynced state.
 */
@Preview
@Composable
fun SettingsScreenPreview() {
    val navController = rememberNavController()
    val context = LocalContext.current

    val database = TirajehDatabase.getDatabase(context)
    TirajehTheme {
        SettingsScreen(
            navController,
            database,
            deviceId = 1
        )
    }
}
