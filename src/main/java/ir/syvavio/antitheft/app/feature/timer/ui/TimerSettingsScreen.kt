/*
 * Shows a device's timer settings screen, where the user picks one of four timer values (siren,
 * reminder, zone delay, ding-dong) and sends it to the device as a text message.
 * TimerSettingsScreen reads the device row and its JSON properties through two view models. It
 * keeps the picked values in local Compose state and builds one popup per TimerType, which shows a
 * dropdown and, on submit, sends a command built from the picked value and the stored pin. A
 * loading dialog then blocks further sends until the properties' lastSync changes, the dialog
 * times out or the user cancels. TimerCard draws each tappable row, and verticalScrollbar is a
 * drawing modifier for lazy lists.
 */
package ir.syvavio.antitheft.app.feature.timer.ui

import android.os.Build
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DingDongTimes
import ir.syvavio.antitheft.app.core.model.enums.ReminderTimes
import ir.syvavio.antitheft.app.core.model.enums.SirenTimes
import ir.syvavio.antitheft.app.core.model.enums.TimerType
import ir.syvavio.antitheft.app.core.model.enums.ZoneDelay
import ir.syvavio.antitheft.app.core.ui.tools.fields.CustomDropdownMenu
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.feature.device.ui.SmsSenderDisposable
import androidx.compose.runtime.DisposableEffect
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.TextColor3
import ir.syvavio.antitheft.app.ui.theme.TextColor3Dark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.TirajehTheme
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory

/**
 * Composes the whole screen for one device id. The cards stay disabled until the stored properties
 * carry a lastSync. Every send path checks and sets the shared isLoadingDialogShown flag, so no
 * second command is sent while the loading dialog is up.
 */
@Composable
fun TimerSettingsScreen(tirajehDatabase: TirajehDatabase, deviceId: Int) {
    // The four option holders start at fixed defaults, not at values stored for the device. They
    // change only when the user picks an entry in a popup, and the send code reads them at submit
    // time.
    val zoneTimeOption = remember { mutableIntStateOf(ZoneDelay.FIVE_SEC.value) }
    val sirenTimeOption = remember { mutableIntStateOf(SirenTimes.ONE_MINUTE.value) }
    // Uses a generic mutableStateOf rather than an int holder, so it is read through .value both
    // in the outgoing message and in the dropdown lookup.
    val reminderTimeOption = remember { mutableStateOf(ReminderTimes.ONE_HOUR.value) }
    val dingTimeOption = remember { mutableIntStateOf(DingDongTimes.ONE_SEC.value) }
    // Turns true once lastSync is non-null and is never set back to false here, so the cards stay
    // enabled for the rest of the composition.
    val clickable = remember { mutableStateOf(false) }
    // One flag shared by the dimming modifier, the four send branches and the loading dialog.
    // While it is true, submit does nothing except close its popup.
    val isLoadingDialogShown = remember { mutableStateOf(false) }
    // Holds one visibility flag per TimerType, in entries order. The cards index it by
    // TimerType.value, and the popup loop maps an index back with TimerType.fromInt. Each type's
    // value must equal its position in entries, or a card opens the wrong popup.
    val confirmModals = remember { TimerType.entries.map { mutableStateOf(false) } }
    val context = LocalContext.current

    LatinAndPersian()

    // Used only to parse the stored properties string below.
    val gson = GsonBuilder().serializeNulls().create()
    val repository = DeviceRepository(
        deviceDao = tirajehDatabase.deviceDao(),
        deviceSpecificDataDao = tirajehDatabase.deviceSpecificDataDao()
    )
    // Both view models come from the same factory. viewModel() keys them by class, so they are
    // separate instances scoped to the current ViewModelStoreOwner.
    val deviceViewModelFactory = DeviceViewModelFactory(repository = repository)
    val deviceViewModel: DeviceViewModel = viewModel(factory = deviceViewModelFactory)
    val specificViewModel: DeviceSpecificViewModel =
        viewModel(factory = deviceViewModelFactory)
    // Null until the flow emits, so for the first frames the name falls back to the unknownDevice
    // string.
    val device by deviceViewModel.getDevice(deviceId).collectAsStateWithLifecycle(initialValue = null)
    val currentDeviceName = device?.name ?: stringResource(R.string.unknownDevice)

    val propertiesObj = remember { mutableStateOf<DeviceProperties?>(null) }
    val propertiesStr by specificViewModel.getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)
    // Parsed again on every recomposition. Before any properties string arrives, "{}" is parsed
    // instead. The pin, SIM slot, number and lastSync then come from no stored data.
    propertiesObj.value = gson.fromJson(propertiesStr ?: "{}", DeviceProperties::class.java)
    val currentDeviceSimCardSlot = propertiesObj.value?.selectedSimSlot
    val pin = propertiesObj.value?.pin
    // One sender per screen and name, released when the screen leaves.
    val smsSender = remember(deviceId, currentDeviceName) { SmsSender(context, deviceId, currentDeviceName) }
    // Keyed on the sender. When the name switches from the fallback to the real device name, a new
    // sender is remembered, the old effect is disposed and the new one is registered.
    DisposableEffect(smsSender) { SmsSenderDisposable(smsSender) }

    // Drops the first character of the stored SIM number and prefixes "+98", so a stored "0ABC"
    // becomes "+98ABC". It is null when no number is stored.
    val phoneNumber =
        propertiesObj.value?.simCardNumber?.drop(1)?.let { "+98$it"
                }
    val lastSync = propertiesObj.value?.lastSync
    // Restarts whenever lastSync changes. Each change to a non-null value unlocks the cards and
    // closes the loading dialog, so a fresh sync ends the wait after a send.
    LaunchedEffect(lastSync) {
        if (propertiesObj.value?.lastSync != null) {
            clickable.value = true
            isLoadingDialogShown.value = false
        }
    }

    // Rebuilt only when the loading flag flips. While loading, the content gets a dimming overlay.
    // Modifier.blur has a visible effect only on API 31 and later, so older devices get a darker
    // background instead of a blur.
    val modifier = remember(isLoadingDialogShown.value) {
        if (isLoadingDialogShown.value) {
            Modifier
                .fillMaxSize()
                .padding(bottom = 70.dp)
                .then(
                    if (Build.VERSION.SDK_INT >= 31) {
                        Modifier
                            .blur(30.dp)
                            .background(Color.Black.copy(alpha = 0.2f))
                    } else {
                        Modifier
                            .background(Color.Black.copy(alpha = 0.5f))
                    }
                )
        } else {
            Modifier
                .fillMaxSize()
                .padding(bottom = 70.dp)
        }
    }

    // The loading modifier goes on the outer background box, so the logo and the cards behind the
    // loading dialog are both covered.
    BackgroundBox(modifier = modifier) {

        Box(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TopScreenLogo()
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp)
                )
                // Forces right-to-left layout for the card area. Start and End alignments inside,
                // including the TimerCard badge at CenterEnd, follow RTL whatever the device
                // locale.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(
                                RoundedCornerShape(
                                    topStart = 84.dp,
                                    topEnd = 84.dp
                                )
                            )
                            .background(
                                if (isSystemInDarkTheme())
                                    AddDevBgDark
                                else
                                    AddDevBg
                            )
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        TransitionAwareContent {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // A single row with one weighted column, in which the four cards
                                // stack with 16 dp gaps.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp),
                                    horizontalArrangement = Arrangement.SpaceEvenly,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Column(
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(top = 32.dp),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                    ) {
                                        // Each card only raises its own type's popup flag; the
                                        // value is chosen and sent from the popup. All four cards
                                        // share the same clickable gate.
                                        TimerCard(
                                            TimerType.SIREN_TIME.text,
                                            clickable.value,
                                            remember(confirmModals) {
                                                {
                                                    confirmModals[TimerType.SIREN_TIME.value].value =
                                                        true
                                                }
                                            },
                                            if (isSystemInDarkTheme())
                                                painterResource(R.drawable.ic_timer_settings)
                                            else
                                                painterResource(R.drawable.ic_timer_settings_light),
                                            isSystemInDarkTheme()
                                        )
                                        Spacer(modifier = Modifier.height(16.dp))
                                        TimerCard(
                                            TimerType.REMINDER_TIME.text,
                                            clickable.value,
                                            remember(confirmModals) {
                                                {
                                                    confirmModals[TimerType.REMINDER_TIME.value].value =
                                                        true
                                                }
                                            },
                                            if (isSystemInDarkTheme())
                                                painterResource(R.drawable.ic_timer_settings)
                                            else
                                                painterResource(R.drawable.ic_timer_settings_light),
                                            isSystemInDarkTheme()
                                        )
                                        Spacer(modifier = Modifier.height(16.dp))
                                        TimerCard(
                                            TimerType.ZONE_DELAY.text,
                                            clickable.value,
                                            remember(confirmModals) {
                                                {
                                                    confirmModals[TimerType.ZONE_DELAY.value].value =
                                                        true
                                                }
                                            },
                                            if (isSystemInDarkTheme())
                                                painterResource(R.drawable.ic_timer_settings)
                                            else
                                                painterResource(R.drawable.ic_timer_settings_light),
                                            isSystemInDarkTheme()
                                        )
                                        Spacer(modifier = Modifier.height(16.dp))
                                        TimerCard(
                                            TimerType.DINGDONG_TIME.text,
                                            clickable.value,
                                            remember(confirmModals) {
                                                {
                                                    confirmModals[TimerType.DINGDONG_TIME.value].value =
                                                        true
                                                }
                                            },
                                            if (isSystemInDarkTheme())
                                                painterResource(R.drawable.ic_timer_settings)
                                            else
                                                painterResource(R.drawable.ic_timer_settings_light),
                                            isSystemInDarkTheme()
                                        )
                                    }
                                }
                            }
                        }
                        // Composes one popup per TimerType on every pass; each popup's own flag
                        // decides whether it shows.
                        confirmModals.forEachIndexed { idx, state ->
                            val timerType = TimerType.fromInt(idx)
                            CustomPopupDialog(
                                isVisible = state,
                                onSubmit = remember(
                                    timerType,
                                    smsSender, phoneNumber, pin, currentDeviceSimCardSlot, state
                                ) {
                                    {
                                        // Sends the chosen timer value to the device as an SMS command
                                        when (timerType) {
                                            TimerType.SIREN_TIME -> {
                                                // Skips sending while the loading dialog from an
                                                // earlier send is still up. The other three branches
                                                // use the same guard.
                                                if (!isLoadingDialogShown.value) {
                                                    isLoadingDialogShown.value = true
                                                    // Joins a fixed command prefix, the picked numeric
                                                    // value and the pin with hyphens. For example, siren
                                                    // value 3 with pin 1234 gives "ALTIM-3-1234". The
                                                    // other branches differ only in prefix and in which
                                                    // holder they read.
                                                    val modifiedMessage =
                                                        "ALTIM-${sirenTimeOption.intValue}-$pin"
                                                    smsSender.sendSms(
                                                        phoneNumber = phoneNumber,
                                                        message = modifiedMessage,
                                                        sendingSim = currentDeviceSimCardSlot!!
                                                    )
                                                }
                                            }

                                            TimerType.REMINDER_TIME -> {
                                                if (!isLoadingDialogShown.value) {
                                                    isLoadingDialogShown.value = true
                                                    val modifiedMessage =
                                                        "ALRDT-${reminderTimeOption.value}-$pin"
                                                    smsSender.sendSms(
                                                        phoneNumber = phoneNumber,
                                                        message = modifiedMessage,
                                                        sendingSim = currentDeviceSimCardSlot!!
                                                    )
                                                }
                                            }

                                            TimerType.ZONE_DELAY -> {
                                                if (!isLoadingDialogShown.value) {
                                                    isLoadingDialogShown.value = true
                                                    val modifiedMessage =
                                                        "ZONDT-${zoneTimeOption.intValue}-$pin"
                                                    smsSender.sendSms(
                                                        phoneNumber = phoneNumber,
                                                        message = modifiedMessage,
                                                        sendingSim = currentDeviceSimCardSlot!!
                                                    )
                                                }
                                            }

                                            TimerType.DINGDONG_TIME -> {
                                                if (!isLoadingDialogShown.value) {
                                                    isLoadingDialogShown.value = true
                                                    val modifiedMessage =
                                                        "CHIDT-0${dingTimeOption.intValue}-$pin"
                                                    smsSender.sendSms(
                                                        phoneNumber = phoneNumber,
                                                        message = modifiedMessage,
                                                        sendingSim = currentDeviceSimCardSlot!!
                                                    )
                                                }
                                            }
                                        }
                                        // The popup closes after submit whether or not a message
                                        // was sent.
                                        state.value = false
                                    }
                                },
                                onCancel = remember(state) { { state.value = false } },
                                content = {
                                    when (timerType) {
                                        TimerType.SIREN_TIME -> {
                                            // Looks up the initial selection in the shared holder
                                            // by value and shows the first entry if none matches.
                                            // With the default ONE_MINUTE value, the lookup finds
                                            // that entry.
                                            val selectedSirenTime = remember {
                                                mutableStateOf(
                                                    SirenTimes.entries.firstOrNull { it.value == sirenTimeOption.intValue }
                                                        ?: SirenTimes.entries.first()
                                                )
                                            }
                                            CustomDropdownMenu(
                                                options = SirenTimes.entries,
                                                selectedOption = selectedSirenTime.value,
                                                onOptionSelected = remember {
                                                    { option: SirenTimes ->
                                                        selectedSirenTime.value = option
                                                        sirenTimeOption.intValue = option.value
                                                    }
                                                },
                                                getDisplayText = remember { { it: SirenTimes -> it.text } },
                                                placeholder = stringResource(R.string.selectTheOption)
                                            )
                                        }

                                        TimerType.REMINDER_TIME -> {
                                            // Uses the same lookup with first-entry fallback as
                                            // the siren case, matching against
                                            // reminderTimeOption.value.
                                            val selectedReminderTime = remember {
                                                mutableStateOf(
                                                    ReminderTimes.entries.firstOrNull { it.value == reminderTimeOption.value }
                                                        ?: ReminderTimes.entries.first()
                                                )
                                            }
                                            CustomDropdownMenu(
                                                options = ReminderTimes.entries,
                                                selectedOption = selectedReminderTime.value,
                                                onOptionSelected = remember {
                                                    { option: ReminderTimes ->
                                                        selectedReminderTime.value = option
                                                        reminderTimeOption.value = option.value
                                                    }
                                                },
                                                getDisplayText = remember { { it: ReminderTimes -> it.text } },
                                                placeholder = stringResource(R.string.selectTheOption)
                                            )
                                        }

                                        TimerType.ZONE_DELAY -> {
                                            val selectedZoneDelay = remember {
                                                mutableStateOf(
                                                    ZoneDelay.entries.firstOrNull { it.value == zoneTimeOption.intValue }
                                                        ?: ZoneDelay.entries.first()
                                                )
                                            }
                                            CustomDropdownMenu(
                                                options = ZoneDelay.entries,
                                                selectedOption = selectedZoneDelay.value,
                                                onOptionSelected = remember {
                                                    { option: ZoneDelay ->
                                                        selectedZoneDelay.value = option
                                                        zoneTimeOption.intValue = option.value
                                                    }
                                                },
                                                getDisplayText = remember { { it: ZoneDelay -> it.text } },
                                                placeholder = stringResource(R.string.selectTheOption)
                                            )
                                        }

                                        TimerType.DINGDONG_TIME -> {
                                            // Matches against the ding-dong holder's raw value;
                                            // the extra leading 0 is added only when the message
                                            // is built.
                                            val selectedDingTime = remember {
                                                mutableStateOf(
                                                    DingDongTimes.entries.firstOrNull { it.value == dingTimeOption.intValue }
                                                        ?: DingDongTimes.entries.first()
                                                )
                                            }
                                            CustomDropdownMenu(
                                                options = DingDongTimes.entries,
                                                selectedOption = selectedDingTime.value,
                                                onOptionSelected = remember {
                                                    { option: DingDongTimes ->
                                                        selectedDingTime.value = option
                                                        dingTimeOption.intValue = option.value
                                                    }
                                                },
                                                getDisplayText = remember { { it: DingDongTimes -> it.text } },
                                                placeholder = stringResource(R.string.selectTheOption)
                                            )
                                        }
                                    }
                                },
                                confirmText = stringResource(R.string.send)
                            )
                        }
                    }
                }
            }
        }
    }
    // Drawn outside BackgroundBox, so the loading modifier does not blur or dim the dialog itself.
    if (isLoadingDialogShown.value) {
        Dialog(
            onDismissRequest = { isLoadingDialogShown.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // Fills the whole window, which usePlatformDefaultWidth = false allows.
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // Dismissing, cancelling and the 60000 ms timeout all just clear the flag. None of
                // them touch the sender, and the dimming goes away with the flag.
                LoadingDialog(
                    timerDuration = 60000L,
                    dialogText = stringResource(R.string.waitingForResponse),
                    onCancel = { isLoadingDialogShown.value = false },
                    onTimeout = remember {
                        { isLoadingDialogShown.value = false
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws a thin scrollbar over content driven by a LazyListState. It estimates the content height
 * by treating every item as tall as the first visible one. The screen in this file does not use
 * it.
 */
fun Modifier.verticalScrollbar(
    state: LazyListState,
    scrollbarColor: Color = Color(0xFF018786),
): Modifier = this.then(
    Modifier.drawWithContent {
        // Draws the content first so that the bar lies on top of it.
        drawContent()
        val layoutInfo = state.layoutInfo
        val items = layoutInfo.totalItemsCount
        val visibleItems = layoutInfo.visibleItemsInfo
        // Skips drawing for an empty list or before any item is laid out. This also avoids reading
        // a first item size that does not exist.
        if (items != 0 && visibleItems.isNotEmpty()) {
            val barHeight =
                layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset
            // Divides the viewport height by the estimated total content height. With a 500 px
            // viewport and 20 items of 100 px, 500 / 2000 = 0.25, so the bar is a quarter of the
            // drawn height.
            val scrollBarHeightRatio =
                layoutInfo.viewportSize.height / (layoutInfo.totalItemsCount.toFloat() * visibleItems.first().size)

            val scrollbarHeight = size.height * scrollBarHeightRatio
            // Divides the fractional scroll position by the item count. With first visible index 4
            // and 50 px scrolled into a 100 px item, (4 + 0.5) / 20 = 0.225, so the bar starts at
            // 22.5% of the height.
            val scrollbarTop =
                ((state.firstVisibleItemIndex + (state.firstVisibleItemScrollOffset.toFloat() / visibleItems.first().size)) / items) * size.height
            // The bar is 4 dp wide and starts 6 dp from the right edge, leaving a 2 dp gap. The
            // coordinates are absolute, so the bar sits on the right even in RTL.
            drawRect(
                color = scrollbarColor,
                topLeft = Offset(size.width - 6.dp.toPx(), scrollbarTop),
                size = Size(4.dp.toPx(), scrollbarHeight),
            )
        }
    },
)

/**
 * Draws one timer row: an outlined, rounded label pill with a round icon badge overlapping one
 * end. The whole 64 dp box is the click target.
 */
@Composable
fun TimerCard(
    label: String,
    isEnabled: Boolean,
    onClick: () -> Unit,
    icon: Painter,
    isDarkTheme: Boolean
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 24.dp)
            .clickable(isEnabled) {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The pill takes 90% of the width and has 48 dp padding on both sides, which keeps the
            // label clear of the 64 dp badge over one end.
            Row(
                modifier = Modifier
                    .fillMaxWidth(.9f)
                    .height(48.dp)
                    .clip(RoundedCornerShape(32.dp))
                    .border(
                        width = 2.dp,
                        color = if (isDarkTheme) TirajehFieldsBgDark else TirajehFieldsBgLight,
                        shape = RoundedCornerShape(32.dp)
                    )
                    .padding(start = 48.dp, end = 48.dp)
                ,
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // TextAlign.Right is absolute, so the label hugs the right edge of the pill in
                // either layout direction.
                Text(
                    text = label,
                    fontSize = 16.sp,
                    color = if (isDarkTheme) TextColor3Dark else TextColor3,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Right
                )
            }
        }
        // The badge sits at CenterEnd, so inside the screen's RTL area it lands on the left. Its
        // outline and fill follow the isDarkTheme flag passed in, not isSystemInDarkTheme.
        Box(
            modifier = Modifier
                .size(64.dp)
                .align(Alignment.CenterEnd)
                .border(
                    width = 2.dp,
                    color = if (isDarkTheme) TirajehFieldsBgDark else TirajehFieldsBgLight,
                    shape = RoundedCornerShape(32.dp)
                )
                .padding(start = 4.dp)
                .background(
                    color = if (isDarkTheme) AddDevBgDark else AddDevBg,
                    shape = RoundedCornerShape(48.dp)
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // With no content description, accessibility services skip the icon and read only the
            // label.
            Image(
                painter = icon,
                contentDescription = null,
                modifier = Modifier.padding(12.dp)
            )
        }
    }
}

/**
 * Renders the screen inside the app theme for device id 1. It uses the real database from
 * getDatabase, so it shows whatever that device id holds locally.
 */
@Composable
fun TimerSettingsScreenPreview() {
    val context = LocalContext.current
    val tirajehDatabase = TirajehDatabase.getDatabase(context)
    TirajehTheme {
        TimerSettingsScreen(
            tirajehDatabase = tirajehDatabase,
            deviceId = 1
        )
    }
}
