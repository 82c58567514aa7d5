/*
 * Shows one device's enabled admins and watchmen from the database. From there the user can rename
 * them or choose how each one is contacted, and the screen sends SMS commands to the device's SIM
 * number. Admin, watchman, device and JSON property Flows are collected through view models built
 * on a DeviceRepository. Remembered states shared between the list rows and the popup dialogs
 * carry the active ids, popup flags, chosen communication type and typed name. A settings command
 * is sent by SMS and a loading dialog then waits: a change in the device's lastSync saves the
 * pending communication type, while timeout, cancel or dismiss clears it. The preview composes the
 * screen against the real database with device id 1.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.UserListItems
import ir.syvavio.antitheft.app.core.model.enums.UserPriority
import ir.syvavio.antitheft.app.core.model.enums.UserStatus
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.AdminUser
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.WatchmanUser
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.AddDevBtnBgColor
import ir.syvavio.antitheft.app.ui.theme.AddDevBtnBgColorDark
import ir.syvavio.antitheft.app.ui.theme.Teal700
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TextColorHint
import ir.syvavio.antitheft.app.ui.theme.TextColorHintDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.tools.dialogs.CustomPopupDialog
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TopScreenLogo
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceViewModelFactory
import kotlinx.coroutines.launch

/**
 * Builds the repository, factory and both view models from the given database on each composition;
 * viewModel uses the factory only when its owner has no instance of that class yet, so later
 * recompositions get the existing view models.
 */
@Composable
fun ContactsSettingsScreen(
    navController: NavController, tirajehDatabase: TirajehDatabase, deviceId: Int
) {
    // Shared by both rename fields, which display userName through engToPersian while
    // onValueChange stores exactly what was typed.
    val converter = LatinAndPersian()
    // isPopupShown drives the background blur. isReturningFromReceive marks that an SMS was sent
    // and a reply is awaited; it shows the loading dialog and keeps a second settings command from
    // being sent.
    val isPopupShown = remember { mutableStateOf(false) }
    val isReturningFromReceive = remember { mutableStateOf(false) }
    val deviceDao = tirajehDatabase.deviceDao()
    val deviceSpecificDataDao = tirajehDatabase.deviceSpecificDataDao()
    val repository = DeviceRepository(deviceDao, deviceSpecificDataDao)
    val factory = DeviceViewModelFactory(repository)
    val deviceSpecificViewModel: DeviceSpecificViewModel = viewModel(factory = factory)

    // Two popup states for admins and, below, two for watchmen; each list index is turned into a
    // dialog kind by UserListItems.fromInt, and the dialogs handle RENAME_USER and USER_SETTINGS.
    val isAdminEnabled = remember { List(2) { mutableStateOf(false) } }
    val isWatchEnabled = remember { List(2) { mutableStateOf(false) } }
    // Holds the name typed in whichever rename popup is open; the same state object is passed to
    // every row and to SaveAdminName or SaveWatchmanName.
    val userName = remember { mutableStateOf("") }
    // Ids of the admin and watchman a popup acts on. Both are passed to every row, and the
    // settings command turns them into the two-digit slot index of the SMS.
    val activeAdminId = remember { mutableIntStateOf(0) }
    val activeWatchId = remember { mutableIntStateOf(0) }

    // Collected with the lifecycle and starting from empty lists, so the first frames show the
    // no-admins placeholder until the database emits.
    val adminsState = deviceSpecificViewModel.getAdmins(deviceId)
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val watchmenState = deviceSpecificViewModel.getWatchmen(deviceId)
        .collectAsStateWithLifecycle(initialValue = emptyList())
    // Only ENABLED users are listed. The unfiltered lists are still used to look up the active
    // user when a command is built.
    val filteredAdmins = adminsState.value.filter { it.userStatus == UserStatus.ENABLED }
    val filteredWatchers = watchmenState.value.filter { it.userStatus == UserStatus.ENABLED }

    // The selection of the settings dialog. It starts at CALL_SMS and is shared by the admin and
    // watchman popups, and nothing here resets it between dialogs.
    val communicationType = remember { mutableStateOf<UserCommunicationType?>(UserCommunicationType.CALL_SMS) }
    // Holds the type sent in the last settings command until the device replies; null means there
    // is nothing to save. Every cancel path sets it back to null.
    val pendingCommunicationType = remember { mutableStateOf<UserCommunicationType?>(null) }

    val isPopupOrLoading = isPopupShown.value || isReturningFromReceive.value

    // Recomputed only when isPopupOrLoading flips. From Android 12 (API 31, S) the content is
    // blurred by 30dp under a 0.2 black tint; Modifier.blur has no effect on older versions, so a
    // darker 0.5 tint is used alone there.
    val backgroundModifier =
        remember(isPopupOrLoading) {
            var modifier = Modifier.fillMaxSize()

            if (isPopupShown.value || isReturningFromReceive.value) {
                modifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    modifier
                        .blur(30.dp)
                        .background(Color.Black.copy(alpha = 0.2f))
                } else {
                    modifier.background(Color.Black.copy(alpha = 0.5f))
                }
            }

            modifier
        }

    // Second view model from the same factory; it supplies only the device row whose name labels
    // the SMS sender.
    val deviceViewModel: DeviceViewModel = viewModel(factory = factory)
    val deviceState =
        deviceViewModel.getDevice(deviceId).collectAsStateWithLifecycle(initialValue = null)
    val deviceProperties = remember { mutableStateOf<DeviceProperties?>(null) }

    // The device's properties arrive as a JSON string, which is null until the first emission.
    val propertiesJson: State<String?> = deviceSpecificViewModel
        .getPropertiesWithId(deviceId)
        .collectAsStateWithLifecycle(initialValue = null)

    // serializeNulls matters only when writing JSON; here the instance parses the properties and
    // is also handed to the save block.
    val gson = GsonBuilder().serializeNulls().create()

    // Parsed again on every recomposition. A null string is replaced by "{}", which gives an
    // object with no fields read from JSON, so the reads below go through ?.
    deviceProperties.value = gson.fromJson(
        propertiesJson.value ?: "{}",
        DeviceProperties::class.java
    )

    // The SIM slot the SMS is sent from and the PIN appended to each command. Every send below
    // unwraps the slot with !!, so the properties must have loaded before any button is used.
    val selectedSimSlot = deviceProperties.value?.selectedSimSlot

    val token = deviceProperties.value?.pin

    // Until the device row loads, or if it is absent, the unknownDevice string labels the sender;
    // because the name is a remember key, a new sender is built once the real name arrives.
    val deviceName = deviceState.value?.name ?: stringResource(R.string.unknownDevice)
    val context = LocalContext.current
    // The DisposableEffect calls cleanup on the previous sender when the keys change and when the
    // screen leaves composition.
    val smsSender = remember(deviceId, deviceName) { SmsSender(context, deviceId, deviceName) }
    DisposableEffect(smsSender) { onDispose { smsSender.cleanup() } }

    val simNumber = deviceProperties.value?.simCardNumber
    // Builds the international form of the SIM number by swapping its first character for +98. For
    // example, "09123456789" becomes "+989123456789". Every command on this screen is sent to this
    // number; without a stored SIM number there is none, and nothing is sent.
    val phoneNumSend = if (simNumber != null) {
        "+98${simNumber.drop(1)}"
    } else {
        null
    }

    // Keyed on lastSync, so it runs at first composition and again on each sync the device
    // reports. It acts only while a reply is awaited: it closes the popup and loading dialog and
    // launches SaveContactCommunicationType in viewModelScope with the pending type, active ids,
    // user states and gson. That save therefore outlives this composable.
    LaunchedEffect(deviceProperties.value?.lastSync) {
        if (deviceProperties.value?.lastSync != null && isReturningFromReceive.value) {
            isPopupShown.value = false
            isReturningFromReceive.value = false
            deviceSpecificViewModel.viewModelScope.launch(
                block = SaveContactCommunicationType(
                    pendingCommunicationType,
                    repository,
                    deviceId,
                    activeAdminId,
                    adminsState,
                    gson,
                    activeWatchId,
                    watchmenState
                )
            )
        }
    }

    // While a popup or the wait is active, the whole screen behind the dialogs is blurred or
    // dimmed through this modifier.
    BackgroundBox(
        modifier = backgroundModifier
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                TopScreenLogo()

                Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))

                // The panel is laid out right to left whatever the device locale is.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp))
                            .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(start = 16.dp, end = 16.dp, bottom = 82.dp),
                            verticalArrangement = Arrangement.SpaceBetween,
                            horizontalAlignment = Alignment.Start
                        ) {
                            TransitionAwareContent {
                                Column(
                                    modifier = Modifier.fillMaxSize(),
                                    horizontalAlignment = Alignment.Start
                                ) {

                                    // weight(1f) gives the list the height left over after the add
                                    // button, so the button stays visible below a long list.
                                    LazyColumn(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .weight(1f),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        item(key = "sync_button") {
                                            Spacer(modifier = Modifier.height(16.dp))
                                            Column(
                                                modifier = Modifier.fillMaxWidth(),
                                                horizontalAlignment = Alignment.CenterHorizontally
                                            ) {
                                                // Requests the device status by sending
                                                // "status-<pin>" to the SIM number; for example, PIN
                                                // 1234 sends "status-1234". Setting both flags opens
                                                // the loading dialog, and the next lastSync change
                                                // closes it.
                                                Button(
                                                    onClick = {
                                                        smsSender.sendSms(
                                                            phoneNumSend,
                                                            "status-${deviceProperties.value!!.pin}",
                                                            selectedSimSlot!!
                                                        )
                                                        isPopupShown.value = true
                                                        isReturningFromReceive.value = true
                                                    },
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .padding(horizontal = 32.dp)
                                                        .border(
                                                            2.dp,
                                                            if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
                                                            RoundedCornerShape(48.dp)
                                                        ),
                                                    colors = ButtonDefaults.buttonColors(
                                                        containerColor = Color.Transparent
                                                    )
                                                ) {
                                                    ComposableSingletons.ContactsSettingsScreenLambdas.syncButtonContent(this)
                                                }
                                            }
                                            Spacer(modifier = Modifier.height(16.dp))
                                        }

                                        // Admin rows get keys such as "admin_3", so a row keeps
                                        // its state when the list shifts. The key, content type
                                        // and row content are all built from the same filtered
                                        // list, so index i refers to the same admin in each.
                                        if (filteredAdmins.isNotEmpty()) {
                                            val adminKey: (AdminUser) -> Any = { admin -> "admin_${admin.id}" }
                                            items(
                                                count = filteredAdmins.size,
                                                key = ContactsAdminItemKey(
                                                    adminKey,
                                                    filteredAdmins
                                                ),
                                                contentType = ContactsAdminItemContentType(
                                                    ContactsAdminDefaultContentType,
                                                    filteredAdmins
                                                ),
                                                itemContent = { index -> ContactsAdminRow(
                                                    filteredAdmins,
                                                    isAdminEnabled,
                                                    activeAdminId,
                                                    activeWatchId,
                                                    communicationType,
                                                    isPopupShown,
                                                    converter,
                                                    userName
                                                )(this, index) }
                                            )
                                        } else {
                                            // With no enabled admin a single placeholder item is
                                            // shown; watchmen have no such placeholder.
                                            item(key = "no_admins") {
                                                ComposableSingletons.ContactsSettingsScreenLambdas.emptyListItem(this)
                                            }
                                        }

                                        if (filteredWatchers.isNotEmpty()) {
                                            // The "watchman_" prefix keeps a watchman key from
                                            // matching an admin key with the same id; keys in one
                                            // LazyColumn must be unique.
                                            val watchmanKey: (WatchmanUser) -> Any = { watchman -> "watchman_${watchman.id}" }
                                            items(
                                                count = filteredWatchers.size,
                                                key = ContactsWatchmanItemKey(
                                                    watchmanKey,
                                                    filteredWatchers
                                                ),
                                                contentType = ContactsWatchmanItemContentType(
                                                    ContactsWatchmanDefaultContentType,
                                                    filteredWatchers
                                                ),
                                                itemContent = { index -> ContactsWatchmanRow(
                                                    filteredWatchers,
                                                    isWatchEnabled,
                                                    activeWatchId,
                                                    activeAdminId,
                                                    communicationType,
                                                    isPopupShown,
                                                    converter,
                                                    userName
                                                )(this, index) }
                                            )
                                        }
                                    }
                                    // The round add button appears only when at least one admin is
                                    // enabled, and it opens the enableContact route for this
                                    // device.
                                    if (filteredAdmins.isNotEmpty()) {
                                        Column(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(bottom = 16.dp),
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            Button(
                                                onClick = {
                                                    navController.navigate("enableContact/$deviceId")
                                                },
                                                modifier = Modifier
                                                    .clip(CircleShape)
                                                    .size(64.dp),
                                                colors = ButtonDefaults.buttonColors(
                                                    containerColor = if (isSystemInDarkTheme()) AddDevBtnBgColorDark else AddDevBtnBgColor
                                                ),
                                                contentPadding = PaddingValues(0.dp)
                                            ) {
                                                ComposableSingletons.ContactsSettingsScreenLambdas.addUserButtonContent(this)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                }

                // Composes one CustomPopupDialog per admin popup state, each shown when its own
                // state is true. The first lambda carries out the action, the second resets the
                // flags and the third draws the body. Which action an index stands for comes from
                // UserListItems.fromInt.
                isAdminEnabled.forEachIndexed { index, popupState ->
                    val listItem = UserListItems.fromInt(index)
                    val confirmText = stringResource(R.string.confirm)
                    CustomPopupDialog(
                        popupState,
                        {
                            when (listItem) {
                                UserListItems.RENAME_USER -> {
                                    // The rename runs in viewModelScope, so it completes after the
                                    // popup closes; it is given the shared id and name states
                                    // rather than their current values.
                                    deviceSpecificViewModel.viewModelScope.launch(
                                        block = SaveAdminName(
                                            deviceSpecificViewModel,
                                            deviceId,
                                            activeAdminId,
                                            userName
                                        )
                                    )
                                    isPopupShown.value = false
                                    popupState.value = false
                                }

                                UserListItems.USER_SETTINGS -> {
                                    // While an earlier command still awaits its reply, confirming
                                    // does nothing.
                                    if (!isReturningFromReceive.value) {
                                        isReturningFromReceive.value = true
                                        // Searches the unfiltered list, so a user who is not
                                        // ENABLED is still found. With no match, the device's own
                                        // number and HIGH priority are used.
                                        val user = adminsState.value.firstOrNull { it.id == activeAdminId.intValue }
                                        val phone = user?.phone ?: phoneNumSend.orEmpty()
                                        val userPriority = user?.userPriority ?: UserPriority.HIGH
                                        // Remembered so that the lastSync effect can save the
                                        // chosen type once the device answers.
                                        pendingCommunicationType.value = communicationType.value
                                        // ids below 10 are sent with a leading zero
                                        val userIndex: Any = if (activeAdminId.intValue < 10) {
                                            "0${activeAdminId.intValue}"
                                        } else {
                                            activeAdminId.intValue
                                        }
                                        // Example: admin id 3, stored phone "+989121234567" and
                                        // PIN 1234 give "NUMPH-+989121234567-<type
                                        // value>-03-<priority value>-1234". The admin phone is
                                        // sent as stored, while the watchman command rewrites it
                                        // to the 0-prefixed local form.
                                        smsSender.sendSms(
                                            phoneNumSend,
                                            "NUMPH-$phone-${communicationType.value?.value}-$userIndex-${userPriority.value}-$token",
                                            selectedSimSlot!!
                                        )
                                        // Closing the popup while isReturningFromReceive stays
                                        // true leaves the loading dialog as the only overlay.
                                        popupState.value = false
                                        isPopupShown.value = false
                                    }
                                }
                            }
                        },
                        {
                            // Cancel path: it closes this popup and drops any pending type, so a
                            // later sync does not carry this choice.
                            isPopupShown.value = false
                            popupState.value = false
                            pendingCommunicationType.value = null
                        },
                        {
                            when (listItem) {
                                UserListItems.RENAME_USER -> {
                                    // Colours follow the system dark theme, and the containers are
                                    // transparent so the popup background shows through.
                                    OutlinedTextField(
                                        value = converter.engToPersian(userName.value),
                                        onValueChange = { userName.value = it },
                                        modifier = Modifier.fillMaxWidth(),
                                        label = ComposableSingletons.ContactsSettingsScreenLambdas.adminNameLabel,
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

                                UserListItems.USER_SETTINGS -> {
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        // One radio row per UserCommunicationType entry. Tapping
                                        // the row or its button sets the shared communicationType,
                                        // and the label is the entry's text.
                                        val entries = UserCommunicationType.entries
                                        Text(
                                            text = stringResource(R.string.selectTheOption),
                                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                            fontSize = 18.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                        Spacer(modifier = Modifier.height(8.dp))
                                        entries.forEach { type ->
                                            Row(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .clickable { communicationType.value = type },
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                RadioButton(
                                                    selected = communicationType.value == type,
                                                    onClick = { communicationType.value = type },
                                                    colors = RadioButtonDefaults.colors(
                                                        selectedColor = Teal700,
                                                        unselectedColor = Color.Gray
                                                    )
                                                )
                                                Text(
                                                    text = type.text,
                                                    modifier = Modifier.padding(start = 8.dp),
                                                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        confirmText
                    )
                }

                // The same two popups for watchmen, driven by isWatchEnabled and activeWatchId.
                // They share userName, communicationType, pendingCommunicationType and the waiting
                // flag with the admin popups.
                isWatchEnabled.forEachIndexed { index, popupState ->
                    val listItem = UserListItems.fromInt(index)
                    val confirmText = stringResource(R.string.confirm)
                    CustomPopupDialog(
                        popupState,
                        {
                            when (listItem) {
                                UserListItems.RENAME_USER -> {
                                    // Saved through SaveWatchmanName in viewModelScope, as the
                                    // admin rename is.
                                    deviceSpecificViewModel.viewModelScope.launch(
                                        block = SaveWatchmanName(
                                            deviceSpecificViewModel,
                                            deviceId,
                                            activeWatchId,
                                            userName
                                        )
                                    )
                                    isPopupShown.value = false
                                    popupState.value = false
                                }

                                UserListItems.USER_SETTINGS -> {
                                    if (!isReturningFromReceive.value) {
                                        isReturningFromReceive.value = true
                                        // As for admins, the full list is searched, and a missing
                                        // user falls back to the device number and HIGH priority.
                                        val user = watchmenState.value.firstOrNull { it.id == activeWatchId.intValue }
                                        val phone = user?.phone ?: phoneNumSend.orEmpty()
                                        val userPriority = user?.userPriority ?: UserPriority.HIGH
                                        pendingCommunicationType.value = communicationType.value
                                        // the last ten digits after a leading zero, whether the
                                        // phone is stored as +98… or as 09…
                                        val localPhone = phone.takeLast(10)
                                        // watchman slots follow the four admin slots (05-10)
                                        val userIndex = (activeWatchId.intValue + 4).toString().padStart(2, '0')
                                        // Example: watchman id 2 with phone "+989121234567" gives
                                        // local "9121234567" and index "06", so the text is
                                        // "NUMPH-09121234567-<type value>-06-<priority
                                        // value>-<pin>".
                                        smsSender.sendSms(
                                            phoneNumSend,
                                            "NUMPH-0$localPhone-${communicationType.value?.value}-$userIndex-${userPriority.value}-$token",
                                            selectedSimSlot!!
                                        )
                                        popupState.value = false
                                        isPopupShown.value = false
                                    }
                                }
                            }
                        },
                        {
                            // Same reset as the admin cancel path.
                            isPopupShown.value = false
                            popupState.value = false
                            pendingCommunicationType.value = null
                        },
                        {
                            when (listItem) {
                                UserListItems.RENAME_USER -> {
                                    OutlinedTextField(
                                        value = converter.engToPersian(userName.value),
                                        onValueChange = { userName.value = it },
                                        modifier = Modifier.fillMaxWidth(),
                                        label = ComposableSingletons.ContactsSettingsScreenLambdas.watchmanNameLabel,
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

                                // Same body as the admin settings popup, writing the same
                                // communicationType state.
                                UserListItems.USER_SETTINGS -> {
                                    Column(modifier = Modifier.padding(16.dp)) {
                                        val entries = UserCommunicationType.entries
                                        Text(
                                            text = stringResource(R.string.selectTheOption),
                                            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                                            fontSize = 18.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                        Spacer(modifier = Modifier.height(8.dp))
                                        entries.forEach { type ->
                                            Row(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .clickable { communicationType.value = type },
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                RadioButton(
                                                    selected = communicationType.value == type,
                                                    onClick = { communicationType.value = type },
                                                    colors = RadioButtonDefaults.colors(
                                                        selectedColor = Teal700,
                                                        unselectedColor = Color.Gray
                                                    )
                                                )
                                                Text(
                                                    text = type.text,
                                                    modifier = Modifier.padding(start = 8.dp),
                                                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        confirmText
                    )
                }
            }
        }
    }
    // Shown for as long as a reply is awaited; usePlatformDefaultWidth = false lets the Box fill
    // the screen. Dismissing, the 60000 ms timeout and cancel all reset the same three states. The
    // lastSync effect, by contrast, clears the two flags but keeps the pending type for its save.
    if (isReturningFromReceive.value) {
        Dialog(
            onDismissRequest = {
                isReturningFromReceive.value = false
                isPopupShown.value = false
                pendingCommunicationType.value = null
            },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                LoadingDialog(
                    60000,
                    stringResource(R.string.waitingForResponse),
                    onTimeout = {
                        isReturningFromReceive.value = false
                        isPopupShown.value = false
                        pendingCommunicationType.value = null
                    },
                    onCancel = {
                        isReturningFromReceive.value = false
                        isPopupShown.value = false
                        pendingCommunicationType.value = null
                    }
                )
            }

        }
    }

}

/**
 * Composes the screen right to left against the database from TirajehDatabase.getDatabase, with
 * device id 1 and a new NavController.
 */
@Preview
@Composable
fun PreviewContactsSettingsScreen() {
    val context = LocalContext.current
    val tirajehDatabase = TirajehDatabase.getDatabase(context)
    val navController = rememberNavController()
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        ContactsSettingsScreen(navController, tirajehDatabase, 1)
    }
}
