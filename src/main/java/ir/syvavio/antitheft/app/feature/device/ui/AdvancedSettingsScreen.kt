/*
 * Shows the advanced settings menu for one device and sends setting changes to that device as SMS
 * commands. The device row and its stored properties JSON are read through two view models built
 * over the database, and from the properties come the recipient number, SIM slot and PIN. The
 * remote, relay and timer buttons open other screens, while the language, smart answering and
 * colour theme buttons open popups whose confirm handler sends a command and raises a blocking
 * waiting dialog. All buttons stay disabled until the stored properties carry a lastSync value,
 * and any later non-null change to lastSync also closes the waiting dialog.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.AdvancedSettingItems
import ir.syvavio.antitheft.app.core.model.enums.Language
import ir.syvavio.antitheft.app.core.model.enums.SmartAnsweringStatus
import ir.syvavio.antitheft.app.core.model.enums.Theme
import ir.syvavio.antitheft.app.core.ui.tools.image.ImageTools
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.TirajehTheme
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.Teal700

/**
 * Builds the whole screen for the device with the given deviceId. That id selects the device row,
 * its properties and the SmsSender, and it is appended to every navigation route opened from here.
 */
@Composable
fun AdvancedSettingsScreen(
    navController: NavController,
    database: TirajehDatabase,
    deviceId: Int
) {
    // Back returns to MainDetailsScreen and pops up to and including any existing entry for it.
    // Together with launchSingleTop this leaves a single copy of that screen on top instead of
    // stacking a new one.
    BackHandler {
        navController.navigate("MainDetailsScreen") {
            popUpTo("MainDetailsScreen") {
                inclusive = true
            }
            launchSingleTop = true
        }
    }
    // True while a command is waiting for its reply. It blurs or darkens the background, shows the
    // loading dialog at the end of the function, and makes every onSubmit branch skip sending
    // while a command is still pending.
    val isDialogLoaded = remember { mutableStateOf(false) }
    // Starts false, so every menu button is disabled until the LaunchedEffect below sees a
    // non-null lastSync.
    val canAllButtonsClicked = remember { mutableStateOf(false) }
    // The popup selections always start at Persian, disabled and Theme.ONE when the screen enters
    // composition. They are not read from the stored properties, so a popup opens with these
    // defaults rather than the device's current setting.
    val selectedLanguage = remember { mutableIntStateOf(Language.PERSIAN.value) }
    val selectedSmartAnsweringOption = remember { mutableIntStateOf(SmartAnsweringStatus.DISABLED.value) }
    // One visibility flag per AdvancedSettingItems entry. A button sets the flag at its item's
    // value, and the loop below maps each index back with fromInt, so every entry's value must
    // equal its position from 0 to size minus 1.
    val alertsDialogStates = remember {
        List(AdvancedSettingItems.entries.size) { mutableStateOf(false) }
    }
    // Used only to build the SmsSender.
    val context = LocalContext.current
    LatinAndPersian()
    // Gson here only parses the stored properties JSON, in the fromJson call below.
    val gson = GsonBuilder().serializeNulls().create()
    // The repository and factory are rebuilt on every recomposition. viewModel() still returns the
    // instance already held by the current owner, so the factory only matters when a view model is
    // first created.
    val repository = DeviceRepository(database.deviceDao(), database.deviceSpecificDataDao())
    val factory = DeviceViewModelFactory(repository)
    val viewModel = viewModel<DeviceViewModel>(factory = factory)
    // Both view models come from the same factory, one for the device row and one for its
    // per-device data.
    val specificViewModel = viewModel<DeviceSpecificViewModel>(factory = factory)
    // Theme chosen in the colour theme popup, sent as its numeric value when that popup is
    // confirmed.
    val theme = remember { mutableStateOf(Theme.ONE) }
    // Null until the flow first emits. While it is null, or if the row has no name, the screen
    // shows the unknownDevice string.
    val deviceInfoState by viewModel.getDevice(deviceId).collectAsStateWithLifecycle(initialValue = null)
    val name = deviceInfoState?.name ?: stringResource(id = R.string.unknownDevice)
    // Holds the parsed properties. It is overwritten on every recomposition by the fromJson call
    // below, so it always mirrors the latest emitted JSON.
    val propertiesState = remember { mutableStateOf<DeviceProperties?>(null) }
    val deviceProperties =
        specificViewModel.getPropertiesWithId(deviceId).collectAsStateWithLifecycle(initialValue = null)
    // Before the first emission, or when no properties are stored, the empty JSON object is parsed
    // instead. The result is then a non-null object with nothing set from JSON, so fields such as
    // lastSync stay unset and the buttons stay disabled.
    propertiesState.value = gson.fromJson(
        deviceProperties.value ?: "{}", DeviceProperties::class.java
    )
    // sim, password, the number and lastSync below are all null whenever properties or the
    // matching field is missing.
    val properties = propertiesState.value
    val sim = properties?.selectedSimSlot
    val password = properties?.pin
    // One sender per screen and name, released when the screen leaves. It is only used from the
    // popup confirm handlers below.
    val smsSender = remember(deviceId, name) { SmsSender(context, deviceId, name) }
    // Keyed on the sender instance. When deviceId or name changes, the old sender's effect is
    // disposed before the new one's starts. Because name is first the unknownDevice text and then
    // the loaded device name, a second sender is created once the device row arrives.
    DisposableEffect(smsSender) { SmsSenderDisposable(smsSender) }
    // Drop the first digit of the stored SIM number and prefix the country code
    val sub = properties?.simCardNumber?.drop(1)
    // Example: a stored number of 09121112222 loses its first digit and becomes +989121112222;
    // without one there is no recipient.
    val number = sub?.let { "+98$it" }
    // Only lastSync is used as the LaunchedEffect key, so edits to other properties fields do not
    // restart it.
    val lastSync = properties?.lastSync
    // Runs on entry and whenever lastSync changes. For example, properties first parse from the
    // empty JSON object with no lastSync and nothing happens; once a value arrives, the buttons
    // are enabled and any waiting dialog is closed. Nothing here ever sets the buttons back to
    // disabled.
    LaunchedEffect(lastSync) {
        if (propertiesState.value?.lastSync != null) {
            canAllButtonsClicked.value = true
            isDialogLoaded.value = false
        }
    }
    // Background modifier for the main box. Every variant keeps full size and the 70 dp bottom
    // padding, and only the waiting state adds an effect.
    val modifier =
        if (isDialogLoaded.value) {
            // The blur modifier only takes effect from Android 12 (API 31, Build S). There the
            // background is blurred by 30 dp under a 20% black layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Modifier
                    .fillMaxSize()
                    .padding(bottom = 70.dp)
                    .blur(30.dp)
                    .background(Color.Black.copy(alpha = 0.2f))
            } else {
                // Below API 31 blur would have no effect, so a stronger 50% black layer dims the
                // background instead.
                Modifier
                    .fillMaxSize()
                    .padding(bottom = 70.dp)
                    .background(Color.Black.copy(alpha = 0.5f))
            }
        } else {
            // Normal state with no dimming.
            Modifier
                .fillMaxSize()
                .padding(bottom = 70.dp)
        }
    // The modifier chosen above is applied to the whole screen content, so the blur or dimming
    // covers the logo and the panel alike.
    BackgroundBox(modifier = modifier) {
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
                // The logo sits above the panel and stays outside its scroll area.
                TopScreenLogo()

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)
                )
                // Forces right-to-left layout for the panel whatever the app locale is. The first
                // child in each Row is therefore placed on the right.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    // Panel with 84 dp rounded top corners and a day or night background. It
                    // scrolls vertically, so the buttons stay reachable on short screens.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(
                                RoundedCornerShape(
                                    topStart = (7 * 12).dp,
                                    topEnd = (7 * 12).dp
                                )
                            )
                            .background(
                                color = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg,
                            )
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        TransitionAwareContent {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // First row: two columns with weight 1 each, so they share the
                                // width equally.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = (2 * 8).dp),
                                    horizontalArrangement = Arrangement.SpaceEvenly,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // Right-hand column under RTL, holding remote settings above
                                    // relay settings.
                                    Column(
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(top = (4 * 8).dp),
                                    ) {
                                        // selectable is false, so this acts as a plain button. It
                                        // only responds once canAllButtonsClicked is true and then
                                        // navigates to the remote settings route for this
                                        // deviceId.
                                        ImageTools.ImageButtonWithTextBelow(
                                            groupId = "anotherGroup1",
                                            image = painterResource(
                                                if (isSystemInDarkTheme()) R.drawable.ic_remote_settings
                                                else R.drawable.ic_remote_settings_light
                                            ),
                                            defaultSelectedId = null,
                                            selectable = false,
                                            clickable = canAllButtonsClicked.value,
                                            text = stringResource(id = R.string.remoteSettings),
                                            onItemSelected = {
                                                navController.navigate("remoteSettingsScreen/${deviceId}")
                                            },
                                            itemId = "2"
                                        )
                                        Spacer(
                                            modifier = Modifier
                                                .height((2 * 8).dp)
                                        )
                                        // Same pattern as above, leading to the relays mode route
                                        // for this deviceId.
                                        ImageTools.ImageButtonWithTextBelow(
                                            groupId = "anotherGroup2",
                                            image = painterResource(
                                                if (isSystemInDarkTheme()) R.drawable.ic_relay_settings
                                                else R.drawable.ic_relay_settings_light
                                            ),
                                            defaultSelectedId = null,
                                            selectable = false,
                                            clickable = canAllButtonsClicked.value,
                                            text = stringResource(id = R.string.relaysSettings),
                                            onItemSelected = {
                                                navController.navigate("relaysModeScreen/${deviceId}")
                                            },
                                            itemId = "3"
                                        )
                                    }
                                    // Left-hand column under RTL, holding colour theme above timer
                                    // settings.
                                    Column(
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(top = (4 * 8).dp),
                                    ) {
                                        // Sends nothing directly. It only raises the colour theme
                                        // popup flag, and sending happens when that popup is
                                        // confirmed.
                                        ImageTools.ImageButtonWithTextBelow(
                                            groupId = "anotherGroup6",
                                            image = painterResource(
                                                if (isSystemInDarkTheme()) R.drawable.ic_color_theme_settings
                                                else R.drawable.ic_color_theme_settings_light
                                            ),
                                            defaultSelectedId = null,
                                            selectable = false,
                                            clickable = canAllButtonsClicked.value,
                                            text = stringResource(id = R.string.colorThemeSettings),
                                            onItemSelected = {
                                                alertsDialogStates[AdvancedSettingItems.COLOR_THEME_SETTINGS.value].value =
                                                    true
                                            },
                                            itemId = "7"
                                        )
                                        Spacer(
                                            modifier = Modifier
                                                .height((2 * 8).dp)
                                        )
                                        // Navigates to the timer settings route for this deviceId,
                                        // under the same enabling rule.
                                        ImageTools.ImageButtonWithTextBelow(
                                            groupId = "anotherGroup3",
                                            image = painterResource(
                                                if (isSystemInDarkTheme()) R.drawable.ic_timer_settings
                                                else R.drawable.ic_timer_settings_light
                                            ),
                                            defaultSelectedId = null,
                                            selectable = false,
                                            clickable = canAllButtonsClicked.value,
                                            text = stringResource(id = R.string.timerSettings),
                                            onItemSelected = {
                                                navController.navigate("timerSettingsScreen/${deviceId}")
                                            },
                                            itemId = "4"
                                        )
                                    }
                                }
                                // Second row, centred, holding the language and smart answering
                                // buttons.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = (2 * 8).dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Spacer(modifier = Modifier.height((2 * 8).dp))
                                    // Raises the language popup flag; the command is sent only
                                    // when the popup is confirmed.
                                    ImageTools.ImageButtonWithTextBelow(
                                        groupId = "anotherGroup4",
                                        image = painterResource(
                                            if (isSystemInDarkTheme()) R.drawable.ic_language_settings
                                            else R.drawable.ic_language_settings_light
                                        ),
                                        defaultSelectedId = null,
                                        selectable = false,
                                        clickable = canAllButtonsClicked.value,
                                        text = stringResource(id = R.string.languageSettings),
                                        onItemSelected = {
                                            alertsDialogStates[AdvancedSettingItems.LANGUAGE.value].value =
                                                true
                                        },
                                        itemId = "5"
                                    )
                                    // Raises the smart answering popup flag, again with sending
                                    // deferred to confirmation.
                                    ImageTools.ImageButtonWithTextBelow(
                                        groupId = "anotherGroup5",
                                        image = painterResource(
                                            if (isSystemInDarkTheme()) R.drawable.ic_activate_answering
                                            else R.drawable.ic_activate_answering_light
                                        ),
                                        defaultSelectedId = null,
                                        selectable = false,
                                        clickable = canAllButtonsClicked.value,
                                        text = stringResource(id = R.string.activateAnswering),
                                        onItemSelected = {
                                            alertsDialogStates[AdvancedSettingItems.ENABLE_SMART_ANSWERING.value].value =
                                                true
                                        },
                                        itemId = "6"
                                    )
                                }
                            }
                        }

                        // A CustomPopupDialog is composed for every flag, and each one shows only
                        // while its own flag is true. fromInt turns the list index back into the
                        // item that decides the popup's content and submit action.
                        alertsDialogStates.forEachIndexed { index, mutableState ->
                            val alertItem = AdvancedSettingItems.fromInt(index)
                            // Resolved here in composable scope because stringResource cannot be
                            // called inside the onSubmit lambda.
                            val sendText =
                                stringResource(R.string.send)
                            // On confirm, the branch for this item may send a command, and then
                            // the popup's own flag is cleared in every case. Cancel only clears
                            // the flag.
                            CustomPopupDialog(
                                isVisible = mutableState,
                                onSubmit = {
                                    when (alertItem) {
                                        // These items have no popup actions, since their buttons
                                        // navigate instead of raising a flag.
                                        AdvancedSettingItems.REMOTE, AdvancedSettingItems.ADMIN,
                                        AdvancedSettingItems.RELAY, AdvancedSettingItems.TIMER -> {}

                                        // The guard skips sending while an earlier command is
                                        // still waiting. Setting the flag first also shows the
                                        // loading dialog and blurs the screen.
                                        AdvancedSettingItems.LANGUAGE -> {
                                            if (!isDialogLoaded.value) {
                                                isDialogLoaded.value = true
                                                // The command joins a fixed prefix, the selected
                                                // language value and the stored PIN with hyphens.
                                                // For example, a selected value of 1 and a PIN of
                                                // 1234 give the prefix followed by -1-1234.
                                                val command =
                                                    "LANGV-${selectedLanguage.intValue}-$password"
                                                // Sent to the number derived above through the
                                                // stored SIM slot. The waiting dialog then stays up
                                                // until lastSync changes, the user cancels it, or
                                                // its timer runs out.
                                                smsSender.sendSms(number, command, sim!!)
                                            }
                                        }

                                        // Same guard and send pattern, carrying the chosen
                                        // SmartAnsweringStatus value.
                                        AdvancedSettingItems.ENABLE_SMART_ANSWERING -> {
                                            if (!isDialogLoaded.value) {
                                                isDialogLoaded.value = true
                                                // Format is the prefix, the selected option's int
                                                // value and the PIN, joined by hyphens.
                                                val command =
                                                    "ALRNU-${selectedSmartAnsweringOption.intValue}-$password"
                                                smsSender.sendSms(number, command, sim!!)
                                            }
                                        }

                                        // Same pattern for the colour theme. theme.value.value is
                                        // the numeric value of the selected Theme entry.
                                        AdvancedSettingItems.COLOR_THEME_SETTINGS -> {
                                            if (!isDialogLoaded.value) {
                                                isDialogLoaded.value = true
                                                val command =
                                                    "TEMED-${theme.value.value}-$password"
                                                smsSender.sendSms(number, command, sim!!)
                                            }
                                        }
                                    }
                                    mutableState.value = false
                                },
                                onCancel = { mutableState.value = false },
                                content = {
                                    when (alertItem) {
                                        // No popup body for items that never raise a flag.
                                        AdvancedSettingItems.REMOTE, AdvancedSettingItems.ADMIN,
                                        AdvancedSettingItems.RELAY, AdvancedSettingItems.TIMER -> {}

                                        // Two tappable boxes, one per language. Tapping a box only
                                        // changes selectedLanguage, and nothing is sent until Send
                                        // is pressed.
                                        AdvancedSettingItems.LANGUAGE -> {
                                            Column(
                                                modifier = Modifier.padding(16.dp),
                                                horizontalAlignment = Alignment.Start,
                                            ) {
                                                Text(
                                                    text = stringResource(R.string.selectTheOption),
                                                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                    fontSize = customTypography.bodyLarge.fontSize,
                                                    fontWeight = FontWeight.Bold
                                                )
                                                Column(
                                                    horizontalAlignment = Alignment.Start
                                                ) {
                                                    // Persian option. The border is always drawn, and it
                                                    // is filled with the accent colour only while
                                                    // Persian is selected; otherwise it shows the panel
                                                    // colour at night or white by day.
                                                    Box(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .padding(8.dp)
                                                            .border(
                                                                BorderStroke(
                                                                    2.dp,
                                                                    if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                                                                ),
                                                                shape = RoundedCornerShape(16.dp)
                                                            )
                                                            .background(
                                                                if (selectedLanguage.intValue == Language.PERSIAN.value)
                                                                    if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                                                                else
                                                                    if (isSystemInDarkTheme()) AddDevBgDark else Color.White,
                                                                shape = RoundedCornerShape(16.dp)
                                                            )
                                                            .clickable {
                                                                // Changing this state recomposes both boxes, so the
                                                                // highlight moves at once.
                                                                selectedLanguage.intValue =
                                                                    Language.PERSIAN.value
                                                            }
                                                            .padding(vertical = 12.dp),
                                                        contentAlignment = Alignment.Center
                                                    ) {
                                                        Text(
                                                            text = Language.PERSIAN.text,
                                                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                            fontSize = customTypography.bodyMedium.fontSize
                                                        )
                                                    }
                                                    // English option, built the same way and highlighted
                                                    // while ENGLISH is selected.
                                                    Box(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .padding(8.dp)
                                                            .border(
                                                                BorderStroke(
                                                                    2.dp,
                                                                    if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                                                                ),
                                                                shape = RoundedCornerShape(16.dp)
                                                            )
                                                            .background(
                                                                if (selectedLanguage.intValue == Language.ENGLISH.value)
                                                                    if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                                                                else
                                                                    if (isSystemInDarkTheme()) AddDevBgDark else Color.White,
                                                                shape = RoundedCornerShape(16.dp)
                                                            )
                                                            .clickable {
                                                                selectedLanguage.intValue =
                                                                    Language.ENGLISH.value
                                                            }
                                                            .padding(vertical = 12.dp),
                                                        contentAlignment = Alignment.Center
                                                    ) {
                                                        Text(
                                                            text = Language.ENGLISH.text,
                                                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                            fontSize = customTypography.bodyMedium.fontSize
                                                        )
                                                    }

                                                }
                                            }
                                        }


                                        // One radio row for every SmartAnsweringStatus entry, in
                                        // entry order.
                                        AdvancedSettingItems.ENABLE_SMART_ANSWERING -> {
                                            Column(
                                                modifier = Modifier.padding(16.dp),
                                                horizontalAlignment = Alignment.Start
                                            ) {
                                                Text(
                                                    text = stringResource(R.string.selectTheOption),
                                                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                    fontSize = customTypography.bodyLarge.fontSize,
                                                    fontWeight = FontWeight.Bold
                                                )

                                                SmartAnsweringStatus.entries.forEach { option ->
                                                    val isSelected =
                                                        option.value == selectedSmartAnsweringOption.intValue
                                                    // The whole row is selectable with the RadioButton
                                                    // role, so tapping the label also selects the option
                                                    // and accessibility services announce it as a radio
                                                    // button.
                                                    Row(
                                                        verticalAlignment = Alignment.CenterVertically,
                                                        horizontalArrangement = Arrangement.Start,
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .selectable(
                                                                selected = isSelected,
                                                                onClick = {
                                                                    selectedSmartAnsweringOption.intValue =
                                                                        option.value
                                                                },
                                                                role = Role.RadioButton
                                                            )
                                                            .padding(8.dp)
                                                    ) {
                                                        // Its onClick repeats the row's action, so a tap on
                                                        // the circle itself gives the same result.
                                                        RadioButton(
                                                            selected = option.value == selectedSmartAnsweringOption.intValue,
                                                            onClick = {
                                                                selectedSmartAnsweringOption.intValue =
                                                                    option.value
                                                            },
                                                            colors = RadioButtonDefaults.colors(
                                                                selectedColor = Teal700,
                                                                disabledSelectedColor = Color.LightGray,
                                                                unselectedColor = Color.Gray,
                                                                disabledUnselectedColor = Color.DarkGray
                                                            )
                                                        )
                                                        // Option label taken from the entry's text.
                                                        Text(
                                                            modifier = Modifier.padding(start = 8.dp),
                                                            text = option.text,
                                                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                            fontSize = customTypography.bodyMedium.fontSize
                                                        )
                                                    }
                                                }
                                            }
                                        }

                                        // Three theme tiles, one above and two in a centred row
                                        // below. The tile that matches theme shows as selected.
                                        AdvancedSettingItems.COLOR_THEME_SETTINGS -> {
                                            Column(
                                                modifier = Modifier
                                                    .padding(16.dp)
                                                    .fillMaxWidth(),
                                                horizontalAlignment = Alignment.CenterHorizontally,
                                            ) {
                                                Text(
                                                    text = stringResource(R.string.selectTheOption),
                                                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                    fontSize = customTypography.bodyLarge.fontSize,
                                                    fontWeight = FontWeight.Bold
                                                )
                                                // Tapping a tile only updates theme; the choice is
                                                // sent when the popup is confirmed.
                                                ImageTools.ImageButtonWithTextBelowNoPadding(
                                                    image = painterResource(
                                                        id = if (isSystemInDarkTheme()) R.drawable.ic_theme_1_light
                                                        else R.drawable.ic_theme_1_light
                                                    ),
                                                    isSelected = theme.value == Theme.ONE,
                                                    onClick = { theme.value = Theme.ONE }
                                                )
                                                Row(
                                                    modifier = Modifier
                                                        .fillMaxWidth(),
                                                    horizontalArrangement = Arrangement.Center,
                                                    verticalAlignment = Alignment.Top
                                                ) {
                                                    // Second tile, selected while theme is TWO.
                                                    ImageTools.ImageButtonWithTextBelowNoPadding(
                                                        image = painterResource(
                                                            id = if (isSystemInDarkTheme()) R.drawable.ic_theme_2_light
                                                            else R.drawable.ic_theme_2_light
                                                        ),
                                                        isSelected = theme.value == Theme.TWO,
                                                        onClick = { theme.value = Theme.TWO }
                                                    )
                                                    // Keeps a 24 dp gap between the two lower tiles.
                                                    Spacer(modifier = Modifier.width(24.dp))
                                                    // Third tile, selected while theme is THREE.
                                                    ImageTools.ImageButtonWithTextBelowNoPadding(
                                                        image = painterResource(
                                                            id = if (isSystemInDarkTheme()) R.drawable.ic_theme_3_light
                                                            else R.drawable.ic_theme_3_light
                                                        ),
                                                        isSelected = theme.value == Theme.THREE,
                                                        onClick = { theme.value = Theme.THREE }
                                                    )
                                                }
                                            }
                                        }
                                    }
                                },
                                confirmText = sendText
                            )
                        }
                    }
                }
            }
        }
    }
    // Full-screen waiting dialog shown while a command is pending. Dismissing, cancelling or
    // timing out clears isDialogLoaded, which allows another send, while the menu buttons stay
    // enabled.
    if (isDialogLoaded.value) {
        // usePlatformDefaultWidth is false so the dialog window can fill the whole screen instead
        // of the platform's default dialog width.
        Dialog(
            onDismissRequest = { isDialogLoaded.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // The timer runs for 60000 ms, that is 60 seconds, before onTimeout clears the
                // waiting state.
                LoadingDialog(
                    timerDuration = 60000L,
                    dialogText = stringResource(R.string.waitingForResponse),
                    onCancel = { isDialogLoaded.value = false },
                    onTimeout = { isDialogLoaded.value = false }
                )
            }
        }
    }
}

/**
 * Design-time preview across screen sizes for device 1.
 */
@PreviewScreenSizes
@Composable
fun AdvancedSettingsScreenPreview() {
    val navController = rememberNavController()
    // The preview opens the real database from the preview context, so whatever it shows depends
    // on the data held in that database.
    val database = TirajehDatabase.getDatabase(LocalContext.current)
    TirajehTheme {
        AdvancedSettingsScreen(
            navController = navController,
            database = database,
            deviceId = 1
        )
    }
}
