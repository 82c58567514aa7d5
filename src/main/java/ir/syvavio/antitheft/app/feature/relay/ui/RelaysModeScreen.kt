/*
 * Shows three relays of one device, lets the user pick a new mode for each relay and send it by
 * SMS, and lets the user rename relays. The device row, its stored properties JSON and its latest
 * log are collected through view models built over the database, and the decoded DeviceProperties
 * supply the recipient, PIN, SIM slot, names and modes. Sending a mode turns on a waiting state;
 * when a new log arrives whose message is the settings-applied reply, the chosen mode is saved.
 * Renaming updates the shown list at once and writes the name in the background, restoring the old
 * name on failure. Relay cards stay disabled until the properties carry a lastSync value.
 */
package ir.syvavio.antitheft.app.feature.relay.ui

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.*
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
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
import ir.syvavio.antitheft.app.core.model.enums.DeviceMessageType
import ir.syvavio.antitheft.app.core.model.enums.RelayMode
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.feature.device.ui.SmsSenderDisposable
import ir.syvavio.antitheft.app.ui.theme.*
import ir.syvavio.antitheft.app.ui.tools.*
import ir.syvavio.antitheft.app.ui.tools.dialogs.*
import ir.syvavio.antitheft.app.ui.tools.layout.*
import ir.syvavio.antitheft.app.viewModels.DeviceLogsViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * All screen state sits in remembered holders local to this composable, so it is lost when the
 * screen leaves composition; deviceId picks every flow, the SMS sender and every database write.
 */
@Composable
fun RelaysModeScreen(
    navController: NavController,
    tirajehDatabase: TirajehDatabase,
    deviceId: Int
) {
    // Gates clicks on the relay cards; it stays false until the lastSync effect below sees a sync
    // time and is never set back to false.
    val screenState = remember { mutableStateOf(false) }
    // True from the moment a mode SMS is sent until the confirming log is handled, the wait times
    // out or the user cancels; while true a second send is ignored and the background is blurred.
    val isLoading = remember { mutableStateOf(false) }
    // True while any mode or rename popup is open; it only drives the blurred background.
    val showPreview = remember { mutableStateOf(false) }
    // Six flags in two halves: indices 0 to 2 open the mode popups for relays 1 to 3, and indices
    // 3 to 5 open the rename popups, so relay index i renames through flag i + 3.
    val showRelayPopups = remember { List(6) { mutableStateOf(false) } }
    // Names pass through engToPersian before being shown and through persianToEng before being
    // stored, so the shown and stored forms of a name can differ.
    val latinAndPersian = LatinAndPersian()
    val context = LocalContext.current
    val toast = LatinAndPersian()

    // Serializer
    val gson = GsonBuilder().serializeNulls().create()

    // Load Device
    val deviceRepository = DeviceRepository(
        tirajehDatabase.deviceDao(),
        tirajehDatabase.deviceSpecificDataDao(),
        tirajehDatabase.deviceLogsDao()
    )
    // One factory over the repository serves all three view models; viewModel returns the instance
    // already kept by the current owner, so recomposition does not create new ones.
    val factory = DeviceViewModelFactory(deviceRepository)
    val deviceViewModel: DeviceViewModel = viewModel(factory = factory)
    val deviceSpecificViewModel: DeviceSpecificViewModel = viewModel(factory = factory)

    // Null until the first emission, so the name shows the unknown-device string until the device
    // row is read.
    val collectedDevice by deviceViewModel.getDevice(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)
    val deviceName = collectedDevice?.name ?: stringResource(R.string.unknownDevice)

    // Holds the decoded properties so the rename helper can read the stored names when it has to
    // restore one.
    val deviceProperties = remember { mutableStateOf<DeviceProperties?>(null) }
    val collectedDeviceProperties by deviceSpecificViewModel.getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)
    // Decoding runs on every recomposition; before the flow emits, "{}" is decoded instead, giving
    // an object whose fields come from no stored data.
    deviceProperties.value = gson.fromJson(
        collectedDeviceProperties ?: "{}",
        DeviceProperties::class.java
    )

    val properties = deviceProperties.value

    // Both values feed the SMS command built in onSendSms, the slot choosing the SIM and the pin
    // ending the message text.
    val selectedSimSlot: Int? = properties?.selectedSimSlot
    val pin = properties?.pin
    // Keyed on deviceName as well, so the sender is rebuilt once the real name replaces the
    // fallback; the effect keyed on the same sender runs SmsSenderDisposable for each new sender
    // and disposes it when the key changes or the screen leaves.
    val smsSender = remember(deviceId, deviceName) { SmsSender(context, deviceId, deviceName) }
    DisposableEffect(smsSender) { SmsSenderDisposable(smsSender) }
    // The first character of the stored SIM number is dropped and "+98" is put in front below; for
    // "09121234567" the recipient becomes "+989121234567"; without a stored number there is none.
    val contactNumber = properties?.simCardNumber?.drop(1)

    val newRecipient = contactNumber?.let { "+98" + it }
    // Rebuilt whenever the properties key differs from the previous one, so stored names replace
    // anything shown before; without stored names three default labels are used, and the spread
    // copy lets a rename write a single index.
    val relayNames = remember(properties) {
        mutableStateListOf(
            *(properties?.relayNames ?: arrayOf(
                "رلــــه 1",
                "رلــــه 2",
                "رلــــه 3",
            ))
        )
    }
    // One mode per relay at indices 0 to 2, each defaulting to PERMANENT; radio clicks write here
    // before anything is sent, so a shown choice is only local until confirmed, and a new
    // properties key resets unsent choices.
    val relaysMode = remember(properties) {
        mutableStateListOf(
            properties?.relay1Mode ?: RelayMode.PERMANENT,
            properties?.relay2Mode ?: RelayMode.PERMANENT,
            properties?.relay3Mode ?: RelayMode.PERMANENT
        )
    }
    val deviceLogsViewModel: DeviceLogsViewModel = viewModel(factory = factory)
    // The latest log for the device; each new value re-runs the confirmation effect below.
    val lastTime by deviceLogsViewModel.getLastLog(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)
    // 1-based number of the relay whose SMS awaits confirmation, or -1 for none; it and
    // changedMode are captured at send time so later radio clicks cannot change what gets saved.
    val changedRelayId = remember { mutableIntStateOf(-1) }
    val changedMode = remember { mutableStateOf(RelayMode.PERMANENT) }
    // newName is the text in the rename field and editId the relay index being renamed; both are
    // set when a rename popup opens.
    val newName = remember { mutableStateOf("") }
    val editId = remember { mutableIntStateOf(-1) }
    // Resolved during composition because the toasts are shown from the effect coroutine, where
    // stringResource cannot be called.
    val settingsApplied = stringResource(R.string.settingsApplied)
    val settingsAppliedFailed = stringResource(R.string.settingsAppliedFailed)

    // Acts only while waiting. Example: the user sends a mode for relay 2, so isLoading is true
    // and changedRelayId is 2; a new log with the settings-applied message arrives,
    // updateRelayMode saves relay 2's mode, a toast is shown, the wait ends and the id goes back
    // to -1. Any other message leaves the wait running until timeout or cancel.
    LaunchedEffect(lastTime) {
        if (lastTime != null && isLoading.value) {
            // The message is read with the log, so it is the one that came with it.
            val lastMessage = deviceLogsViewModel.getLastLogMessage(deviceId).first()
            // The message is compared against both the English and the Persian form of
            // SETTINGS_APPLIED, so either reply language confirms the change.
            // A newer log must not cancel the save half-way, so it runs to its end.
            if (lastMessage == DeviceMessageType.SETTINGS_APPLIED.en || lastMessage == DeviceMessageType.SETTINGS_APPLIED.fa) withContext(NonCancellable) {
                // A failure while saving is shown as a toast with the exception text, and the wait
                // still ends after it.
                try {
                    if (changedRelayId.intValue != -1) {
                        deviceSpecificViewModel.updateRelayMode(deviceId, changedRelayId.intValue, changedMode.value)
                        ToastMaker.show(context, settingsApplied)
                    }
                } catch (e: Exception) {
                    ToastMaker.show(context, "$settingsAppliedFailed: $e")
                }
                isLoading.value = false
                // With the id at -1, a later confirmation that has no send behind it saves
                // nothing.
                changedRelayId.intValue = -1
            }
        }
    }

    // Keyed on lastSync so it re-runs when a sync time first appears; any non-null value enables
    // the cards.
    LaunchedEffect(properties?.lastSync) {
        if (deviceProperties.value?.lastSync != null) {
            screenState.value = true
        }
    }

    // The screen content is dimmed while waiting or while a popup is open.
    BackgroundBox(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 100.dp)
            .then(
                if (isLoading.value || showPreview.value) {
                    // Modifier.blur has an effect only from Android 12 (API 31), so older versions
                    // get a darker plain overlay instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Modifier
                            .blur(30.dp)
                            .background(Color.Black.copy(alpha = 0.2f))
                    } else {
                        Modifier.background(Color.Black.copy(alpha = 0.5f))
                    }
                } else Modifier
            )
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TopScreenLogo()

                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp))
                // Category Box for Relays
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                            .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        TransitionAwareContent {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.SpaceEvenly,
                                verticalAlignment = Alignment.Top
                            ) {
                                Column(
                                    modifier = Modifier.fillMaxSize(),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Spacer(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(24.dp)
                                    )
                                    AnimatedBreadcrumb(
                                        navController = navController
                                    )
                                    Spacer(modifier = Modifier
                                        .fillMaxWidth()
                                        .height(16.dp))

                                    // The inline id "editIcon" must match the key in the
                                    // inlineContent map below, or the edit icon would not be drawn
                                    // inside the sentence.
                                    val titleText = buildAnnotatedString {
                                        append("برای تغییر مود رله بر روی نام آن کلیک کرده و برای تغییر نام روی ")
                                        appendInlineContent("editIcon")
                                        append(" کلیک کنید.")
                                    }

                                    // The placeholder is sized in sp so the icon scales with the
                                    // text size and sits centered on the text line.
                                    val inlineContent =
                                        mapOf(
                                            "editIcon" to
                                                    InlineTextContent(
                                                        Placeholder(
                                                            width = 18.sp, height = 18.sp,
                                                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                                                        ),
                                                        editIcon
                                                    )
                                        )

                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(start = 8.dp, end = 8.dp),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        Text(
                                            text = titleText,
                                            color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                                            style = customTypography.bodyLarge,
                                            modifier = Modifier.fillMaxWidth(),
                                            inlineContent = inlineContent,
                                            textAlign = TextAlign.Justify,
                                        )
                                    }

                                    // Pre-fills the field with the current name of relay index and
                                    // opens its rename popup; for index 1 that is flag 4.
                                    fun onEditRelayName(index: Int) {
                                        editId.intValue = index
                                        newName.value = relayNames[index]
                                        showRelayPopups[index + 3].value = true
                                        showPreview.value = true
                                    }

                                    // Opens the mode popup for the relay; the radio shows
                                    // relaysMode at that index.
                                    fun onRelaySelected(index: Int) {
                                        showRelayPopups[index].value = true
                                        showPreview.value = true
                                    }

                                    // Only the first three flags are walked, just for their
                                    // indices, so exactly three cards are drawn and relayNames and
                                    // relaysMode are read at indices 0 to 2.
                                    showRelayPopups.take(3).forEachIndexed {
                                            index: Int, _: MutableState<Boolean> ->
                                        Spacer(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(24.dp)
                                        )
                                        // isEnabled only blocks the card click; the edit icon
                                        // inside the card stays clickable before any sync.
                                        RelayCard(
                                            label = latinAndPersian.engToPersian(relayNames[index]),
                                            isEnabled = screenState.value,
                                            onCardClick = { onRelaySelected(index) },
                                            onEditClick = { onEditRelayName(index) },
                                            icon = if (isSystemInDarkTheme())
                                                painterResource(id = R.drawable.ic_relay_settings)
                                            else
                                                painterResource(id = R.drawable.ic_relay_settings_light),
                                            isDarkTheme = isSystemInDarkTheme()
                                        )
                                    }
                                }
                            }

                            // The isLoading guard allows one pending send at a time, but the popup
                            // closes either way. Example: index 2 with pin "1234" records relay 3
                            // as pending and sends "RY3S" followed by the mode's value, "-" and
                            // "1234" to the +98 recipient on the stored SIM slot.
                            fun onSendSms(index: Int) {
                                if (!isLoading.value) {
                                    isLoading.value = true
                                    changedRelayId.intValue = index + 1
                                    changedMode.value = relaysMode[index]
                                    val modeTag = relaysMode[index].value
                                    val message = "RY${index + 1}S$modeTag-$pin"
                                    smsSender.sendSms(newRecipient, message, selectedSimSlot!!)
                                }
                                showPreview.value = false
                                showRelayPopups[index].value = false
                            }

                            // Closes a popup without touching relaysMode, so a chosen but unsent
                            // mode stays selected; the rename popups reuse it with index + 3.
                            fun onCancelSms(index: Int) {
                                showPreview.value = false
                                showRelayPopups[index].value = false
                            }

                            // One mode dialog per relay, each shown while its own flag is true.
                            showRelayPopups.take(3).forEachIndexed {
                                    index: Int, relayPopupState: MutableState<Boolean> ->
                                CustomPopupDialog(
                                    isVisible = relayPopupState,
                                    confirmText = stringResource(R.string.send),
                                    onCancel = { onCancelSms(index) },
                                    onSubmit = { onSendSms(index) },
                                    showConfirmButton = true,
                                    showCancelButton = true,
                                    content = {
                                        Column(
                                            modifier = Modifier.padding(16.dp),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.Start
                                        ) {
                                            Text(
                                                text = "انتخاب مود رله: ${
                                                    latinAndPersian.engToPersian(
                                                        relayNames[index]
                                                    )
                                                }",
                                                style = customTypography.titleMedium,
                                                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                modifier = Modifier.padding(bottom = 16.dp)
                                            )

                                            // One radio row per RelayMode entry; the row and the
                                            // button write the same value to relaysMode[index],
                                            // and nothing is sent until the dialog is submitted.
                                            RelayMode.entries
                                                .forEach { mode ->
                                                    val isSelected = mode == relaysMode[index]
                                                    Row(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .selectable(
                                                                selected = isSelected,
                                                                onClick = { relaysMode[index] = mode },
                                                                role = Role.RadioButton
                                                            )
                                                            .padding(8.dp),
                                                        horizontalArrangement = Arrangement.Start,
                                                        verticalAlignment = Alignment.CenterVertically
                                                    ) {
                                                        RadioButton(
                                                            selected = isSelected,
                                                            onClick = { relaysMode[index] = mode },
                                                            colors = RadioButtonDefaults.colors(
                                                                selectedColor = Teal700,
                                                                unselectedColor = Color.Gray
                                                            )
                                                        )
                                                        Text(
                                                            text = mode.text,
                                                            modifier = Modifier.padding(start = 8.dp),
                                                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                            fontSize = 16.sp
                                                        )
                                                    }
                                                }
                                        }
                                    }
                                )
                            }
                            // drop(3) restarts the index at 0, so index here is the relay index
                            // and index + 3 points back to its own flag.
                            showRelayPopups.drop(3).forEachIndexed {
                                    index: Int, relayPopupState: MutableState<Boolean> ->
                                CustomPopupDialog(
                                    isVisible = relayPopupState,
                                    confirmText = stringResource(R.string.confirm),
                                    onCancel = { onCancelSms(index + 3) },
                                    shouldDismissOnConfirm = false,
                                    onSubmit = {
                                        if (newName.value.isBlank()) {
                                            // Blank means empty or whitespace only, so a name of
                                            // spaces is refused as well.
                                            ToastMaker.show(context, context.getString(R.string.notEmptyRelayName))
                                            // Returns from the onSubmit lambda only, leaving the
                                            // dialog open for another try.
                                            return@CustomPopupDialog
                                        }
                                        updateRelayName(
                                            relayNames,
                                            deviceSpecificViewModel,
                                            deviceId,
                                            deviceProperties,
                                            index,
                                            latinAndPersian.persianToEng(newName.value)
                                        )
                                        ToastMaker.show(context, "نام رله ذخیره شد")
                                        showPreview.value = false
                                        relayPopupState.value = false
                                    },
                                    content = {

                                        OutlinedTextField(
                                            value = latinAndPersian.engToPersian(newName.value),
                                            onValueChange = { newName.value = it },
                                            label = newNameText,
                                            modifier = Modifier.fillMaxWidth(),
                                            singleLine = true,
                                            shape = RoundedCornerShape(48.dp),
                                            colors = OutlinedTextFieldDefaults.colors(
                                                focusedTextColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                unfocusedTextColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                focusedContainerColor = Color.Transparent,
                                                unfocusedContainerColor = Color.Transparent,
                                                cursorColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                focusedBorderColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                unfocusedBorderColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                focusedLabelColor = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                                unfocusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                                            )
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }

        // Timeout after 60 seconds, cancel and dismiss all just clear isLoading; changedRelayId is
        // left as it is, and with isLoading false the effect ignores later logs until the next
        // send overwrites it.
        if (isLoading.value) {
            Dialog(
                onDismissRequest = { isLoading.value = false },
                properties = DialogProperties(
                    usePlatformDefaultWidth = false
                )
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    LoadingDialog(
                        timerDuration = 60_000L,
                        dialogText = stringResource(R.string.waitingForResponse),
                        onTimeout = { isLoading.value = false },
                        onCancel = { isLoading.value = false }
                    )
                }
            }
        }
    }
}

// Update function for editing relay names
private fun updateRelayName(
    relayNames: SnapshotStateList<String>,
    model: DeviceSpecificViewModel,
    deviceId: Int,
    deviceProperties: MutableState<DeviceProperties?>,
    index: Int,
    newName: String
) {
    // The shown list is updated before the write, so the new name appears at once; the view model
    // gets the 1-based relay number.
    relayNames[index] = newName
    // A new scope per call is not tied to the screen, so the write keeps running after the screen
    // leaves.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            model.updateRelayName(deviceId, index + 1, newName)
        } catch (e: Exception) {
            // On failure the stored name for that index is restored, or the default label for the
            // relay when no names are stored, matching the defaults used when the list is built.
            relayNames[index] =
                deviceProperties.value?.relayNames?.get(index) ?: "رلــــه ${index + 1}"
        }
    }
}

/**
 * Stateless card: a rounded, bordered row holding the label and an edit icon, with a round badge
 * holding the given icon overlapping its end; clicks are passed up through the two callbacks.
 */
@Composable
fun RelayCard(
    label: String,
    isEnabled: Boolean,
    onCardClick: () -> Unit,
    onEditClick: () -> Unit,
    icon: Painter,
    isDarkTheme: Boolean
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center

    ) {
        // Remembered so the ripple keeps its interaction state across recompositions.
        val interactionSource = remember { MutableInteractionSource() }
        // The row is clipped to the same rounded shape as its border so the ripple stays inside
        // the pill.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(32.dp))
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(bounded = true),
                    enabled = isEnabled,
                    onClick = onCardClick,
                )
                .border(1.dp, if (isDarkTheme) SplashBgColorDark else SplashBgColor, RoundedCornerShape(32.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The 72dp end padding keeps the label and edit icon clear of the 64dp badge sitting
            // at the end.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(end = 72.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                // The label takes all width left after the edit icon and spacer, and is centered
                // within it.
                Text(
                    text = label,
                    color = if (isDarkTheme) TextColor2Dark else TextColor2,
                    modifier = Modifier
                        .weight(1f)
                        .padding(8.dp),
                    textAlign = TextAlign.Center
                )

                // The edit icon has its own click with no enabled flag, so it works while the card
                // click is disabled.
                Image(
                    painter = painterResource(id = R.drawable.ic_edit),
                    contentDescription = stringResource(R.string.edit),
                    colorFilter = ColorFilter.tint(
                        if (isDarkTheme) SplashBgColorDark else SplashBgColor
                    ),
                    modifier = Modifier
                        .size(28.dp)
                        .clickable(onClick = onEditClick)
                        .padding(2.dp)
                )

                Spacer(modifier = Modifier.width(12.dp))
            }
        }
        // Aligned to the end of the outer box, which in the right-to-left layout set by the screen
        // is the left side; it is drawn after the row so it sits on top of it.
        Box(
            modifier = Modifier
                .size(64.dp)
                .align(Alignment.CenterEnd)
                .border(
                    width = 2.dp,
                    shape = RoundedCornerShape(32.dp),
                    color = if (isDarkTheme) TirajehFieldsBgDark else TirajehFieldsBgLight
                )
                .background(
                    if (isDarkTheme) AddDevBgDark else AddDevBg,
                    RoundedCornerShape(48.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = icon,
                contentDescription = null,
                colorFilter = ColorFilter.tint(
                    if (isDarkTheme) SplashBgColorDark else SplashBgColor
                ),
                modifier = Modifier.padding(12.dp)
            )
        }
    }
}

/**
 * Opens the real database and shows device id 1, so what the preview draws depends on the stored
 * data.
 */
@Preview(showBackground = true, widthDp = 320, heightDp = 640)
@Composable
fun RelaysModeScreenPreview() {
    val context = LocalContext.current
    val db = TirajehDatabase.getDatabase(context)
    val navController = rememberNavController()
    TirajehTheme {
        RelaysModeScreen(navController, db, deviceId = 1)
    }
}
