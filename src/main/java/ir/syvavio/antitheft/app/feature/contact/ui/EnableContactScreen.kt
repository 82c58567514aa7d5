/*
 * Lets the user set or remove the phone number on each admin and alert-contact (watchman) slot of
 * one device, applying each change on the device by SMS and storing it locally only after the
 * device answers. Users and device properties flow from the app database through a repository and
 * view models into Compose state; the properties JSON supplies the SIM number every command is
 * sent to, the SIM slot to send from and the PIN appended to each command. A row's checkbox or
 * icon button records the chosen slot in currentUserId, currentIsAdmin and selectedDialogValue and
 * opens the add or delete dialog, whose confirm sends NUMPH or NUMDL and raises the loading
 * dialog. An effect on the newest device log then writes the contact once a SETTINGS_APPLIED reply
 * arrives while that dialog is still up; cancelling a dialog or letting the wait time out puts the
 * checkbox back instead.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.IconButton
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceMessageType
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.UserPriority
import ir.syvavio.antitheft.app.core.model.enums.UserStatus
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.Teal700
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TextColorHint
import ir.syvavio.antitheft.app.ui.theme.TextColorHintDark
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.viewModels.DeviceLogsViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Builds a Persian label for an alert contact: ids 1 to 6 get their number in Persian digits,
 * while any other id is interpolated as Kotlin prints an Int, so 7 yields the same label ending in
 * a Latin "7".
 */
internal fun getWatchmanDisplayName(watchmanId: Int): String {
    return when (watchmanId) {
        1 -> "مخاطب هشدار ۱"
        2 -> "مخاطب هشدار ۲"
        3 -> "مخاطب هشدار ۳"
        4 -> "مخاطب هشدار ۴"
        5 -> "مخاطب هشدار ۵"
        6 -> "مخاطب هشدار ۶"
        else -> "مخاطب هشدار $watchmanId"
    }
}

/**
 * tirajehDatabase supplies the DAOs for the repository behind all three view models, and deviceId
 * selects which device's users, properties and logs are collected and which device the commands
 * are about.
 */
@Composable
fun EnableContactScreen(tirajehDatabase: TirajehDatabase, deviceId: Int) {

    // The context is used only by the SmsSender built below.
    val context = LocalContext.current
    // One converter serves validation, message building, saving and display; it is created anew on
    // each recomposition.
    val latinAndPersian = LatinAndPersian()
    // showPopup and showLoadingDialog together decide whether the background is blurred or
    // darkened; every path that closes a dialog clears showPopup.
    val showPopup = remember { mutableStateOf(false) }
    // Raised when a command SMS is sent; while it is true the log effect may save the edited
    // contact, and its loading dialog counts down the wait for the reply.
    val showLoadingDialog = remember { mutableStateOf(false) }
    // A new repository is built on each recomposition, but viewModel() returns the view model
    // already held by the owner, so the factory and this repository matter only the first time
    // each view model is created.
    val deviceRepository = DeviceRepository(
        tirajehDatabase.deviceDao(),
        tirajehDatabase.deviceSpecificDataDao(),
        tirajehDatabase.deviceLogsDao()
    )

    val viewModelFactory = DeviceViewModelFactory(deviceRepository)
    val deviceSpecificViewModel: DeviceSpecificViewModel = viewModel(factory = viewModelFactory)

    // Both lists start empty until their flows emit, so the empty-list item can show briefly on
    // entry.
    val adminUsers by deviceSpecificViewModel.getAdmins(deviceId)
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val watchmanUsers by deviceSpecificViewModel.getWatchmen(deviceId)
        .collectAsStateWithLifecycle(initialValue = emptyList())

    // Sorting by id fixes the on-screen order, which is also the order of the SMS slot numbers.
    val adminUsersSorted = adminUsers.sortedBy { it.id }
    val watchmenUsersSorted = watchmanUsers.sortedBy { it.id }

    // Keyed on the sorted list, so whenever the stored users change the checkbox states are
    // rebuilt from each user's saved status, dropping any unsaved toggle; an id missing from the
    // map reads as unchecked.
    val adminCheckStates = remember(adminUsersSorted) {
        adminUsersSorted.associate { admin ->
            admin.id to mutableStateOf(admin.userStatus == UserStatus.ENABLED)
        }
    }
    val watchmanCheckStates = remember(watchmenUsersSorted) {
        watchmenUsersSorted.associate { watchman ->
            watchman.id to mutableStateOf(watchman.userStatus == UserStatus.ENABLED)
        }
    }
    // Holds the checkbox value that cancelling restores; every restore compares it with true, so
    // null counts as unchecked.
    val selectedDialogValue = remember { mutableStateOf<Boolean?>(null) }
    // Id of the slot being edited; 0 until a row handler sets it, and used both for the SMS slot
    // number and for the local save.
    val currentUserId = remember { mutableIntStateOf(0) }
    // Chooses between the admin and watchman maps, lists and slot numbering in every later step.
    val currentIsAdmin = remember { mutableStateOf(true) }
    // Text of the phone field; it is cleared when a delete command is sent so that the later save
    // stores no phone.
    val phoneNumber = remember { mutableStateOf("") }
    // Preselects CALL_SMS; the radio buttons change it, and it travels in the NUMPH message and
    // into the saved contact.
    val userCommunicationType = remember { mutableStateOf(UserCommunicationType.CALL_SMS) }
    // confirmDialog shows the add-phone dialog and smsConfirmationDialog the delete question; each
    // is cleared when its dialog closes.
    val confirmDialog = remember { mutableStateOf(false) }
    val smsConfirmationDialog = remember { mutableStateOf(false) }

    // Keyed on the combined flag, so the modifier is rebuilt only when an overlay appears or goes
    // away; blur is applied from Android 12 (API 31), where Compose supports it, and older
    // versions get a darker plain overlay instead.
    val backgroundModifier = remember(showPopup.value || showLoadingDialog.value) {
        if (showPopup.value || showLoadingDialog.value) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Modifier
                    .fillMaxSize()
                    .blur(30.dp)
                    .background(Color.Black.copy(alpha = 0.2f))
            } else {
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
            }
        } else {
            Modifier.fillMaxSize()
        }
    }

    // Built with the same factory, so this view model shares the repository with the others.
    val deviceViewModel: DeviceViewModel = viewModel(factory = viewModelFactory)
    val deviceCollect by deviceViewModel.getDevice(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)
    // Rewritten on every recomposition from the JSON below, not only when the JSON changes.
    val deviceSpecificInfo = remember { mutableStateOf<DeviceProperties?>(null) }
    val jsonCollect by deviceSpecificViewModel.getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)
    // Until the properties flow emits, jsonCollect is null and "{}" is parsed in its place, so the
    // parser always gets a JSON object rather than a null input.
    deviceSpecificInfo.value = GsonBuilder().serializeNulls().create()
        .fromJson(jsonCollect ?: "{}", DeviceProperties::class.java)

    // The SIM slot to send from and the PIN appended to every command both come from the parsed
    // properties.
    val selectedSimInfo = deviceSpecificInfo.value?.selectedSimSlot
    val devicePin = deviceSpecificInfo.value?.pin

    // Falls back to the unknownDevice text until the device row arrives; since the sender below is
    // keyed on the name, it is rebuilt when the real name appears.
    val deviceName = deviceCollect?.name ?: stringResource(R.string.unknownDevice)
    val sender = remember(deviceId, deviceName) { SmsSender(context, deviceId, deviceName) }
    // When deviceId or the name changes, a new sender is made and the old one's cleanup runs
    // through this effect; cleanup also runs when the screen leaves composition.
    DisposableEffect(sender) { onDispose { sender.cleanup() } }
    val simNumber = deviceSpecificInfo.value?.simCardNumber
    // The stored SIM number is in local form ("0912..."), so its leading character is dropped and
    // "+98" added: "09121234567" becomes "+989121234567". Without a SIM number in the properties
    // there is no recipient, and nothing is sent.
    val defaultNumber = simNumber?.let { "+98" + it.drop(1) }

    // Registers the device's own SIM number as admin 1 when no phone is stored for it yet
    LaunchedEffect(jsonCollect) {
        // Runs only once real JSON has arrived; the null before the first emission is skipped.
        jsonCollect?.also {
            // Converted the same way as defaultNumber, so admin 1 gets the very number commands
            // are sent to.
            val simNumber =
                deviceSpecificInfo.value?.simCardNumber?.let { "+98" + it.drop(1) }
            if (simNumber != null) {
                // Only a missing phone triggers the default; an admin 1 with any stored phone is
                // left alone. The admins are read from this same JSON, as the separate admin list
                // may not have arrived yet.
                val adminPhone = deviceSpecificInfo.value?.admins?.firstOrNull { admin -> admin.id == 1 }?.phone
                if (adminPhone == null) {
                    // Stores the SIM number as admin 1 with CALL_SMS, high priority and enabled
                    // status; false goes where the save path below passes phone == null.
                    deviceSpecificViewModel.addOrUpdateAdminWithDefaultName(
                        deviceId,
                        1,
                        simNumber,
                        false,
                        UserCommunicationType.CALL_SMS,
                        UserPriority.HIGH,
                        UserStatus.ENABLED,
                    )
                }
            }
        }
    }


    val deviceLogsViewModel: DeviceLogsViewModel = viewModel(factory = viewModelFactory)
    // Null until a log exists; the effect below restarts each time a different last log is
    // emitted.
    val lastLog by deviceLogsViewModel.getLastLog(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)

    // Once the device confirms the settings, the edited contact is stored locally
    LaunchedEffect(lastLog) {
        // The message is read with the log, so it is the one that came with it.
        val deviceLog = deviceLogsViewModel.getLastLogMessage(deviceId).first()
        // Only the last log counts, and only while the loading dialog is up, so a SETTINGS_APPLIED
        // reply that arrived before this request does not re-save a contact. Both the English and
        // the Persian forms of the message are accepted.
        // A newer log must not cancel the save half-way, so it runs to its end.
        if (lastLog != null && showLoadingDialog.value && (deviceLog == DeviceMessageType.SETTINGS_APPLIED.en || deviceLog == DeviceMessageType.SETTINGS_APPLIED.fa)) withContext(NonCancellable) {
            // Both flags drop first, so a later matching log finds showLoadingDialog false and
            // does not save again.
            showPopup.value = false
            showLoadingDialog.value = false
            // The slot and phone come from the shared dialog state that was filled before the
            // command was sent.
            val userId = currentUserId.intValue
            // Persian digits become Latin before saving and an empty field becomes null: after a
            // NUMDL command phoneNumber is "", so the slot is saved without a phone.
            val phone = latinAndPersian.persianToEng(phoneNumber.value).takeIf { it.isNotEmpty() }
            // Example: adding 09121234567 to admin 3 whose box is ticked gives ENABLED; the same
            // slot with an unticked box, or any deletion, gives DISABLED.
            val newStatus = when {
                phone == null -> UserStatus.DISABLED
                currentIsAdmin.value -> {
                    if (adminCheckStates[userId]?.value == true) UserStatus.ENABLED else UserStatus.DISABLED
                }

                else -> {
                    if (watchmanCheckStates[userId]?.value == true) UserStatus.ENABLED else UserStatus.DISABLED
                }
            }
            // Admins keep their stored priority (HIGH when the id is not in the list) and take the
            // dialog's communication type, with phone == null passed as the fourth argument.
            if (currentIsAdmin.value) {
                val adminUser = adminUsers.firstOrNull { it.id == userId }
                val priority = adminUser?.userPriority ?: UserPriority.HIGH
                deviceSpecificViewModel.addOrUpdateAdminWithDefaultName(
                    deviceId,
                    userId,
                    phone,
                    phone == null,
                    userCommunicationType.value,
                    priority,
                    newStatus
                )
            } else {
                // On deletion a watchman keeps its stored communication type, falling back to
                // CALL_SMS, rather than the dialog's leftover radio choice; with a phone the
                // dialog's choice is used.
                val commType =
                    if (phone == null) watchmanUsers.find { it.id == userId }?.userCommunicationType
                        ?: UserCommunicationType.CALL_SMS
                    else userCommunicationType.value
                // Priority is never edited on this screen; the stored one is carried over, HIGH
                // when the watchman is not found.
                val wType =
                    watchmanUsers.firstOrNull { watchman -> watchman.id == userId }?.userPriority
                        ?: UserPriority.HIGH
                deviceSpecificViewModel.addOrUpdateWatchmanWithDefaultName(
                    deviceId, userId, phone, phone == null, commType, wType, newStatus
                )
            }
        }
    }

    // Watchman slots on the device follow the four admin slots
    fun calculateSmsUserId(index: Int, isAdmin: Boolean): String {
        // Example: admin 3 gives "03"; watchman 2 becomes 6 and so "06"; padStart keeps two digits
        // for any slot up to 99.
        return if (isAdmin) {
            (index).toString().padStart(2, '0')
        } else {
            (index + 4).toString().padStart(2, '0')
        }
    }

    fun isValidIranianMobile(latinAndPersian: LatinAndPersian, input: String): Boolean {
        // Persian digits are turned into Latin first, so "۰۹۱۲۳۴۵۶۷۸۹" and "09123456789" both
        // pass, while "+989123456789" fails on length and "9123456789" on both checks.
        val english = latinAndPersian.persianToEng(input)
        return english.length == 11 && english.startsWith("09")
    }

    // Receives the blur or darkening from backgroundModifier while a dialog shows.
    BackgroundBox(
        modifier = backgroundModifier,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TopScreenLogo()
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(16.dp)
                )
                // Right-to-left applies to the list only: each row's first child, the checkbox
                // box, sits at the right edge and the icon button at the left, while the dialogs
                // further down lie outside this provider and take the caller's direction.
                CompositionLocalProvider(
                    LocalLayoutDirection provides LayoutDirection.Rtl
                ) {

                    // The top corners are clipped before the background is drawn, so the themed
                    // colour follows the curve.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                            .background(
                                if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg
                            ),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The bottom content padding leaves 100 dp of empty space below the last
                        // row.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 16.dp, vertical = 24.dp),
                            contentPadding = PaddingValues(bottom = 100.dp),
                        ) {
                            if (adminUsersSorted.isNotEmpty()) {
                                // Keyed by id, so each row keeps its state when the list is
                                // refreshed or reordered.
                                items(
                                    adminUsersSorted,
                                    key = { admin -> admin.id }
                                ) { admin ->
                                    // A null phone is the only case treated as no phone; the entry
                                    // with id 1 (the device's own SIM) gets both controls disabled
                                    // and hidden.
                                    val hasPhone = admin.phone != null
                                    // Id 1 is the slot that the device's SIM number is registered
                                    // into above.
                                    val isMainAdmin = admin.id == 1
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 4.dp)
                                            .height(48.dp)
                                            .clip(RoundedCornerShape(24.dp))
                                            .border(
                                                1.dp,
                                                if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                                                RoundedCornerShape(24.dp)
                                            ),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Box(
                                            modifier = Modifier.padding(start = 8.dp).size(48.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // The checkbox is only usable for users without a phone
                                            // who are not the main admin; hidden by alpha so its
                                            // slot keeps the columns aligned.
                                            Checkbox(
                                                checked = adminCheckStates[admin.id]?.value == true,
                                                onCheckedChange = remember(adminCheckStates, admin) {
                                                    // Remembered per map and admin, so the handler is
                                                    // rebuilt only when the check states are rebuilt or
                                                    // the admin entry changes; it receives all the
                                                    // shared dialog state it fills before opening the
                                                    // add dialog.
                                                    OnAdminCheckedChange(
                                                        selectedDialogValue, adminCheckStates, admin, currentUserId,
                                                        currentIsAdmin, phoneNumber, confirmDialog,
                                                        userCommunicationType, showPopup
                                                    )
                                                },
                                                modifier = Modifier.alpha(if (!isMainAdmin && !hasPhone) 1f else 0f),
                                                enabled = !isMainAdmin && !hasPhone,
                                                colors = CheckboxDefaults.colors(
                                                    checkedColor = Teal700,
                                                    uncheckedColor = Color.Gray
                                                )
                                            )
                                        }
                                        // Shows the name and the phone, or a fixed placeholder
                                        // when no phone is stored, with digits turned into Persian
                                        // ones; the text colour stays black in both themes.
                                        Text(
                                            text = latinAndPersian.engToPersian(
                                                "${admin.name} | ${admin.phone ?: "\u062a\u0639\u0631\u06cc\u0641 \u0646\u0634\u062f\u0647"}"
                                            ),
                                            color = Color.Black,
                                            modifier = Modifier.weight(1f).padding(8.dp),
                                            textAlign = TextAlign.Center
                                        )
                                        Box(
                                            modifier = Modifier.padding(end = 8.dp).size(48.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // The button is only usable for users with a phone who
                                            // are not the main admin.
                                            IconButton(
                                                onClick = remember(hasPhone, isMainAdmin, adminCheckStates, admin) {
                                                    // Besides the shared dialog state, the handler gets
                                                    // hasPhone and isMainAdmin itself, and it fills that
                                                    // state before opening the delete question.
                                                    OnAdminInfoClick(
                                                        hasPhone, isMainAdmin, selectedDialogValue, adminCheckStates,
                                                        admin, currentUserId, currentIsAdmin, phoneNumber,
                                                        smsConfirmationDialog, showPopup
                                                    )
                                                },
                                                modifier = Modifier.alpha(if (hasPhone && !isMainAdmin) 1f else 0f),
                                                enabled = hasPhone && !isMainAdmin,
                                                content = ComposableSingletonsEnableContactScreen.adminDeleteIcon
                                            )
                                        }
                                    }
                                }
                            }
                            if (watchmenUsersSorted.isNotEmpty()) {
                                // Watchman keys are offset by the admin count so they do not
                                // repeat admin keys in the same list, which Compose does not
                                // allow: with admins 1 to 4, watchman 1 gets key 5.
                                items(
                                    count = watchmenUsersSorted.size,
                                    key = { index -> watchmenUsersSorted[index].id + adminUsersSorted.size },
                                    itemContent = { index -> EnableContactWatchmanRow(
                                        watchmenUsersSorted, latinAndPersian, watchmanCheckStates, selectedDialogValue,
                                        currentUserId, currentIsAdmin, phoneNumber, confirmDialog,
                                        userCommunicationType, showPopup, smsConfirmationDialog
                                    )(this, index) }
                                )
                            }

                            if (adminUsersSorted.isEmpty() && watchmenUsersSorted.isEmpty()) {
                                // Shown only when both lists are empty, which includes the moment
                                // before the first emission.
                                item(content = ComposableSingletonsEnableContactScreen.emptyListItem)
                            }
                        }
                    }
                }

                if (confirmDialog.value) {
                    // Remembered inside this branch, so the error is discarded when the dialog
                    // closes and every opening starts without one.
                    var phoneError by remember { mutableStateOf<String?>(null) }
                    // Read here because stringResource needs composition and cannot be called
                    // inside the click lambdas.
                    val mobileValidationError = stringResource(R.string.mobileValidationError)
                    val confirmText = stringResource(R.string.confirm)
                    CustomPopupDialog(
                        confirmDialog,
                        {
                            // An invalid number keeps the dialog open with mobileValidationError
                            // and sends nothing.
                            if (isValidIranianMobile(latinAndPersian, phoneNumber.value)) {
                                phoneError = null
                                // The loading dialog is raised before sending, so the log effect
                                // accepts a reply only from this point on.
                                showLoadingDialog.value = true
                                val smsUserId = calculateSmsUserId(currentUserId.intValue, currentIsAdmin.value)
                                // Priority cannot be edited in the dialog, so the stored one is
                                // resent, HIGH for an unknown id.
                                val priority = if (currentIsAdmin.value) {
                                    adminUsers.firstOrNull { it.id == currentUserId.intValue }?.userPriority
                                        ?: UserPriority.HIGH
                                } else {
                                    watchmanUsers.firstOrNull { it.id == currentUserId.intValue }?.userPriority
                                        ?: UserPriority.HIGH
                                }
                                // NUMPH-<phone>-<communication type>-<slot>-<priority>-<pin>
                                val message = "NUMPH-" + latinAndPersian.persianToEng(phoneNumber.value) + "-" +
                                        userCommunicationType.value.value + "-" + smsUserId + "-" +
                                        priority.value + "-" + devicePin
                                // The command goes to the device's own SIM number from the
                                // properties and is sent from the stored SIM slot, which must be
                                // present in the properties when this runs.
                                sender.sendSms(defaultNumber, message, selectedSimInfo!!)
                                // Only the input dialog closes; the loading dialog stays up until
                                // a reply, a cancel, a dismissal or the timeout.
                                confirmDialog.value = false
                                showPopup.value = false
                            } else {
                                // The dialog stays open with the error shown under the field,
                                // because confirmDialog is cleared only on a valid number and
                                // shouldDismissOnConfirm is false.
                                phoneError = mobileValidationError
                            }
                        },
                        {
                            // Dismissal puts the row's checkbox back to selectedDialogValue and
                            // sends nothing.
                            phoneError = null
                            if (currentIsAdmin.value) {
                                adminCheckStates[currentUserId.intValue]?.value =
                                    selectedDialogValue.value == true
                            } else {
                                watchmanCheckStates[currentUserId.intValue]?.value =
                                    selectedDialogValue.value == true
                            }
                            confirmDialog.value = false
                            showPopup.value = false
                        },
                        {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // An edit that would make the text longer than 11 characters is
                                // dropped whole and the previous text stays, so pasting
                                // "+989121234567" (13 characters) changes nothing; any accepted
                                // edit clears the error.
                                OutlinedTextField(
                                    value = phoneNumber.value,
                                    onValueChange = {
                                        if (it.length <= 11) {
                                            phoneNumber.value = it
                                            phoneError = null
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = ComposableSingletonsEnableContactScreen.phoneLabel,
                                    isError = phoneError != null,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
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
                                        unfocusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
                                    ),
                                )

                                // The error text appears only after a failed confirm and goes away
                                // on the next accepted edit.
                                if (phoneError != null) {
                                    Text(
                                        text = phoneError!!,
                                        modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                                        color = Color.Red,
                                        fontSize = 12.sp
                                    )
                                }

                                Spacer(modifier = Modifier.height(16.dp))

                                Text(
                                    text = stringResource(R.string.selectTheOption),
                                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                    fontSize = 18.sp, fontWeight = FontWeight.Bold
                                )

                                Spacer(modifier = Modifier.height(8.dp))

                                // One radio row per UserCommunicationType entry; tapping the row
                                // or the radio sets the same state, which lasts at screen level
                                // until another dialog changes it.
                                UserCommunicationType.entries.forEach { type ->
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable { userCommunicationType.value = type },
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Start,
                                    ) {
                                        RadioButton(
                                            selected = userCommunicationType.value == type,
                                            onClick = { userCommunicationType.value = type },
                                            colors = RadioButtonDefaults.colors(
                                                selectedColor = Teal700,
                                                unselectedColor = Color.Gray
                                            )
                                        )
                                        Text(
                                            type.text,
                                            modifier = Modifier.padding(start = 8.dp),
                                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                        )
                                    }
                                }
                            }
                        },
                        confirmText,
                        shouldDismissOnConfirm = false,
                    )
                }

                if (smsConfirmationDialog.value) {
                    val confirmText = stringResource(R.string.confirm)
                    CustomPopupDialog(
                        smsConfirmationDialog,
                        {
                            // Raising the loading dialog before sending lets the log effect save
                            // the deletion once the device confirms it.
                            showLoadingDialog.value = true
                            // NUMDL-<slot>-<pin>
                            val message = "NUMDL-" + calculateSmsUserId(
                                currentUserId.intValue,
                                currentIsAdmin.value
                            ) + "-" + devicePin
                            // Example: deleting watchman 1 sends "NUMDL-05-<pin>" to the device's
                            // SIM number.
                            sender.sendSms(defaultNumber, message, selectedSimInfo!!)
                            // Clearing the field makes the later save see an empty phone and store
                            // the slot as DISABLED with no phone.
                            phoneNumber.value = ""
                            smsConfirmationDialog.value = false
                            showPopup.value = false
                        },
                        {
                            // Declining restores the checkbox in the same way as dismissing the
                            // add dialog.
                            if (currentIsAdmin.value) {
                                adminCheckStates[currentUserId.intValue]?.value =
                                    selectedDialogValue.value == true
                            } else {
                                watchmanCheckStates[currentUserId.intValue]?.value =
                                    selectedDialogValue.value == true
                            }
                            smsConfirmationDialog.value = false
                            showPopup.value = false
                        },
                        ComposableSingletonsEnableContactScreen.disableUserQuestion,
                        confirmText,
                    )
                }
            }
        }
    }

    // Drawn after BackgroundBox, so it sits above the blurred content and is not blurred itself.
    if (showLoadingDialog.value) {
        // Dismissing only hides the overlays and leaves the checkbox as it is, unlike cancel and
        // timeout; with the loading flag down, a later reply is no longer saved.
        Dialog(
            onDismissRequest = {
                showLoadingDialog.value = false
                showPopup.value = false
            },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            ),
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // 60000 ms gives the device one minute to answer before onTimeout runs.
                LoadingDialog(
                    timerDuration = 60000L,
                    dialogText = stringResource(R.string.waitingForResponse),
                    onCancel = {
                        showLoadingDialog.value = false
                        showPopup.value = false
                        if (currentIsAdmin.value) {
                            // Cancel puts the checkbox back to selectedDialogValue; no further SMS
                            // is sent about the command already sent.
                            adminCheckStates[currentUserId.intValue]?.value =
                                selectedDialogValue.value == true
                        } else {
                            watchmanCheckStates[currentUserId.intValue]?.value =
                                selectedDialogValue.value == true
                        }
                    },
                    onTimeout = {
                        showLoadingDialog.value = false
                        showPopup.value = false
                        if (currentIsAdmin.value) {
                            // Timeout restores the checkbox the same way, and a reply arriving
                            // after it is ignored because the loading flag is down.
                            adminCheckStates[currentUserId.intValue]?.value =
                                selectedDialogValue.value == true
                        } else {
                            watchmanCheckStates[currentUserId.intValue]?.value =
                                selectedDialogValue.value == true
                        }
                    },
                )
            }
        }
    }
}


/**
 * The preview opens the database through getDatabase and shows device 1 in right-to-left layout.
 */
@Composable
@Preview
fun PreviewEnableContactScreen() {
    val context = LocalContext.current
    val database = TirajehDatabase.getDatabase(context)
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Rtl
    ) {

        EnableContactScreen(database, 1)
    }
}
