/*
 * Shows the numbered remotes of one device and adds a new one by sending it an SMS command. The
 * device row and its JSON properties stream from the database through two view models, and the
 * JSON is parsed with Gson into local state. Pressing the add button sends "REMDF-NN-pin" from the
 * selected SIM, records the number in pendingUpdates and opens a waiting dialog. When the stored
 * lastSync value changes, the pending entries are reconciled into the local remote count and an
 * "addedRemotes" state, and the updated properties are written back. The remote rows receive the
 * same pending map and dialog state as the add button.
 */
package ir.syvavio.antitheft.app.feature.remote.ui

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.AddDevBtnBgColor
import ir.syvavio.antitheft.app.ui.theme.AddDevBtnBgColorDark
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory

@Composable
fun RemotesSettingsScreen(deviceId: Int, tirajehDatabase: TirajehDatabase) {
    val persianNumberConverter = LatinAndPersian()
    // True while an SMS reply is awaited. It drives both the blurred, dimmed background and the
    // dialog at the end, and each row gets it so it can raise it too.
    val loadingDialogState = remember { mutableStateOf(false) }
    val deviceDao = tirajehDatabase.deviceDao()
    val deviceSpecificDataDao = tirajehDatabase.deviceSpecificDataDao()
    // The repository and factory are rebuilt on every composition, but viewModel() uses the
    // factory only when it first creates a view model for this owner.
    val deviceRepository = DeviceRepository(deviceDao, deviceSpecificDataDao)
    val deviceViewModelFactory = DeviceViewModelFactory(deviceRepository)

    val deviceSpecificViewModel =
        viewModel<DeviceSpecificViewModel>(factory = deviceViewModelFactory)
    val deviceViewModel =
        viewModel<DeviceViewModel>(factory = deviceViewModelFactory)
    // Holds null until the first emission, so deviceName below falls back to the unknownDevice
    // string.
    val deviceState = deviceViewModel.getDevice(deviceId).collectAsStateWithLifecycle(null)

    // Emits the raw properties JSON of this device, starting from null.
    val devicePropertiesJsonState = deviceSpecificViewModel.getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(null)

    val gson = remember {
        GsonBuilder().serializeNulls().create()
    }

    val propertiesState = remember { mutableStateOf<DeviceProperties?>(null) }

    // Re-parses only when the JSON text changes. A null value is parsed as "{}", so an object is
    // still produced once the flow has emitted.
    LaunchedEffect(devicePropertiesJsonState.value) {
        propertiesState.value = gson.fromJson(
            devicePropertiesJsonState.value ?: "{}",
            DeviceProperties::class.java
        )
    }
    // Before the first parse finishes, properties is null, so the pin, SIM slot and phone number
    // below are all null.
    val properties = propertiesState.value
    val selectedSimSlot = properties?.selectedSimSlot
    val pin = properties?.pin
    val device = deviceState.value
    val deviceName = device?.name ?: stringResource(R.string.unknownDevice)
    val context = LocalContext.current

    // A new sender is built when deviceId or deviceName changes, for example when the name
    // resolves from the fallback string. The effect keyed on the instance then calls cleanup on
    // the old sender, and on the current one when the screen leaves composition.
    val smsSender = remember(deviceId, deviceName) { SmsSender(context, deviceId, deviceName) }
    DisposableEffect(smsSender) { onDispose { smsSender.cleanup() } }
    // The first character of the stored SIM number is dropped before "+98" is prefixed. For
    // example, "09121234567" becomes "9121234567" and then "+989121234567"; without one there is
    // no recipient.
    val targetNumber = properties?.simCardNumber?.drop(1)  //todo : destination number!
    val phoneNumberWithCode = targetNumber?.let { "+98" + it }

    // Maps a remote number to whether it is expected to exist after the device replies; the add
    // button writes true. Being a snapshot map, writes from rows and the button are seen by the
    // reconciliation effect.
    val pendingUpdates = remember { mutableStateMapOf<Int, Boolean>() }
    val scope = rememberCoroutineScope()
    // Seeded once from properties, which are usually still null here, so it normally starts at 0
    // and is corrected by the effect below.
    val remoteNumbersState = remember { mutableIntStateOf(properties?.remotesNumbers ?: 0) }


    // Copies the stored count into the local counter whenever the stored remotesNumbers changes.
    LaunchedEffect(properties?.remotesNumbers) {
        propertiesState.value?.let {
            remoteNumbersState.intValue = it.remotesNumbers
        }

    }

    // Gives the row numbers 1..n; for n = 0, the range 1..0 is empty and no rows are shown. The
    // numbers also serve as stable list keys.
    val numbers = remember(remoteNumbersState.intValue) {
        (1..remoteNumbersState.intValue).toList()
    }
    // The add button disappears once 10 remotes exist.
    val canAddMore = remoteNumbersState.intValue < 10

    // Pending entries are applied only after a sync has been stored, so nothing changes merely
    // because an SMS was sent. It also closes the dialog once there is something to apply.
    LaunchedEffect(properties?.lastSync) {
        if (propertiesState.value?.lastSync != null) {

            if (pendingUpdates.isNotEmpty()) {
                loadingDialogState.value = false

                pendingUpdates.forEach { (index, success) ->
                    when {
                        // An added number above the current count raises the count by one. For
                        // example, with 3 remotes and pending[4] = true, the count becomes 4 and
                        // "04" is stored; reaching 10 stores "10" without padding.
                        index > remoteNumbersState.intValue && success -> {
                            remoteNumbersState.intValue++
                            val newValue = if (remoteNumbersState.intValue == 10)
                                remoteNumbersState.intValue.toString()
                            else "0${remoteNumbersState.intValue}"
                            propertiesState.value =
                                propertiesState.value?.updateDeviceState("addedRemotes", newValue)
                        }

                        // A number within the current count marked false lowers the count by one.
                        // For example, 4 becomes 3 and stores "03", and 1 becomes 0 and stores
                        // "00".
                        index <= remoteNumbersState.intValue && !success -> {
                            remoteNumbersState.intValue--
                            val newValue = when {
                                remoteNumbersState.intValue == 0 -> "00"
                                remoteNumbersState.intValue < 10 -> "0${remoteNumbersState.intValue}"
                                else -> remoteNumbersState.intValue.toString()
                            }
                            propertiesState.value =
                                propertiesState.value?.updateDeviceState("addedRemotes", newValue)
                        }
                    }
                }
                // Clearing prevents the same entries from being applied again on the next sync.
                pendingUpdates.clear()
                // Stored from the screen's scope: the new lastSync re-keys this effect and would cancel it.
                propertiesState.value?.let { scope.launch { deviceSpecificViewModel.updateDeviceProperties(deviceId, it) } }
            }
        }
    }

    // With the dialog open, API 31 and above blur the background with a light dim. Older versions,
    // where Modifier.blur has no effect, get a darker dim instead.
    var backgroundModifier = Modifier.fillMaxSize()

    if (loadingDialogState.value) {
        backgroundModifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            backgroundModifier.blur(30.dp)
                .background(Color.Black.copy(alpha = 0.2f))
        } else backgroundModifier
            .background(Color.Black.copy(alpha = 0.5f))
    }
    BackgroundBox(modifier = backgroundModifier)
    {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.fillMaxSize()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,

                ) {
                TopScreenLogo()
                Spacer(modifier = Modifier.height(24.dp))
                // The card content is laid out right-to-left, so Alignment.Start below places it
                // on the right edge.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    val isDarkTheme = isSystemInDarkTheme()
                    // Only the top two corners are rounded; the bottom runs to the screen edge.
                    val mainBoxShape = RoundedCornerShape(84.dp, 84.dp, 0.dp, 0.dp)
                    Box(
                        contentAlignment = Alignment.TopCenter,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(shape = mainBoxShape)
                            .background(
                                if (isDarkTheme) AddDevBgDark
                                else AddDevBg
                            )
                    ) {
                        Column(
                            Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.Start

                        ) {
                            TransitionAwareContent {
                                Box(
                                    contentAlignment = Alignment.TopCenter,
                                    modifier = Modifier.fillMaxSize()
                                ) {
                                    // The 180 dp bottom padding lets the last rows scroll clear of
                                    // the add button, which sits 100 dp above the bottom and is 64
                                    // dp tall, reaching 164 dp.
                                    LazyColumn(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(horizontal = 24.dp)
                                            .padding(top = 24.dp),
                                        contentPadding = PaddingValues(
                                            top = 16.dp,
                                            bottom = 180.dp
                                        )
                                    ) {
                                        item { remoteItemContent() }
                                        // Each row gets the same pin, SIM slot, sender, recipient,
                                        // dialog state and pending map that the add button uses.
                                        items(
                                            numbers,
                                            key = { number -> number }
                                        ) { number ->
                                            RemoteItem(
                                                number = number,
                                                latinAndPersian = persianNumberConverter,
                                                pin = pin,
                                                selectedSim = selectedSimSlot,
                                                smsSender = smsSender,
                                                devicePhone = phoneNumberWithCode,
                                                isLoadingDialogLoaded = loadingDialogState,
                                                pendingUpdates = pendingUpdates
                                            )
                                        }
                                    }
                                    if (canAddMore) {
                                        // The new number is the current count plus one,
                                        // zero-padded to two digits. For example, with 3 remotes
                                        // the text is "REMDF-04-" followed by the pin. The dialog
                                        // opens only when a SIM slot is selected.
                                        Button(
                                            onClick = {
                                                val newRemoteNumber = remoteNumbersState.intValue + 1
                                                loadingDialogState.value = selectedSimSlot != null
                                                val newSms =
                                                    "REMDF-${
                                                        newRemoteNumber.toString().padStart(2, '0')
                                                    }-${pin}"

                                                selectedSimSlot?.let {
                                                    // With no selected slot, neither the SMS nor the
                                                    // pending entry is made. The counter itself is never
                                                    // raised here, only by the next sync.
                                                    smsSender.sendSms(
                                                        phoneNumberWithCode,
                                                        newSms,
                                                        selectedSimSlot
                                                    )
                                                    // Marks the number as expected to exist, so the sync
                                                    // effect counts it as an addition.
                                                    pendingUpdates[newRemoteNumber] = true
                                                }
                                            },
                                            modifier = Modifier
                                                .align(Alignment.BottomCenter)
                                                .padding(bottom = 100.dp)
                                                .clip(CircleShape)
                                                .size(64.dp),
                                            colors = ButtonDefaults.buttonColors(
                                                containerColor = if (isSystemInDarkTheme()) AddDevBtnBgColorDark else AddDevBtnBgColor
                                            ),
                                            contentPadding = PaddingValues(0.dp)
                                        ) {
                                            addRemoteContent()
                                        }
                                    }

                                }
                            }
                        }
                    }
                }


            }
        }

    }
    // Dismissing, cancelling or the 60000 ms (60 s) timeout only hides the dialog. Pending entries
    // stay until a sync arrives, so a late reply is still applied.
    if (loadingDialogState.value) {
        Dialog(
            onDismissRequest = { loadingDialogState.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            ),
        ) {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.fillMaxSize()
            ) {
                val waitingForResponseStringForLoadingDialog = stringResource(R.string.waitingForResponse)
                LoadingDialog(
                    timerDuration = 60000L,
                    dialogText = waitingForResponseStringForLoadingDialog,
                    onTimeout = {loadingDialogState.value = false},
                    onCancel = {loadingDialogState.value = false}
                )
            }
        }
    }
}

@Composable
@Preview
fun RemotesSettingsScreenPreview() {
    val context = LocalContext.current
    // The preview opens the real database through getDatabase and shows device id 1.
    RemotesSettingsScreen(1, TirajehDatabase.getDatabase(context))
}
