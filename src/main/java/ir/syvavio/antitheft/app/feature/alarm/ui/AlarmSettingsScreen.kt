/*
 * Builds a settings screen that shows, for each report type, which of four phone slots of one
 * device get notified, and sends a changed row to the device by SMS. AlarmSettingsScreen wires a
 * repository and Gson into an AlarmSettingsViewModel through a local factory, loads the device's
 * settings and collects its uiState. It draws one ReportMessageRow per ReportMessage entry. Each
 * row reports toggles back through onNotificationStateChanged and sends through saveChanges, whose
 * callback hands the SMS command to SmsSender. uiState.changedRowIndex and hasUnsavedChanges are
 * shared by all rows: while one row is being edited, the others are blurred and their circles and
 * send buttons stop responding.
 */
package ir.syvavio.antitheft.app.feature.alarm.ui

import android.content.Context
import android.os.Build
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.core.model.enums.NotificationState
import ir.syvavio.antitheft.app.core.model.enums.ReportMessage
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.alarm.presentation.AlarmSettingsViewModel
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.tools.dialogs.RotatingCircleBar
import ir.syvavio.antitheft.app.ui.theme.*
import ir.syvavio.antitheft.app.ui.tools.AnimatedBreadcrumb
import ir.syvavio.antitheft.app.ui.tools.layout.*

@Composable
fun AlarmSettingsScreen(
    navController: NavController,
    context: Context,
    tirajehDatabase: TirajehDatabase,
    deviceId: Int,
) {
    // Initialize DeviceRepository and ViewModel with Factory
    val deviceRepository = remember(tirajehDatabase) {
        // Keyed on the database instance, so the repository and its two DAOs are rebuilt only when
        // a different database object is passed in, not on every recomposition.
        DeviceRepository(
            deviceDao = tirajehDatabase.deviceDao(),
            deviceSpecificDataDao = tirajehDatabase.deviceSpecificDataDao(),
        )
    }
    // Remembered without keys, so one Gson instance lives for the whole time this composable stays
    // in the composition; with serializeNulls, null fields are written out as JSON nulls instead
    // of being dropped.
    val gson = remember {
        GsonBuilder()
            .serializeNulls() // include null values
            .create()
    }

    // The factory is consulted only when no AlarmSettingsViewModel exists yet in the current
    // ViewModelStoreOwner. A rebuilt factory after recomposition does not replace an existing
    // ViewModel.
    val viewModelFactory = remember(deviceRepository, gson) {
        object : ViewModelProvider.Factory {
            /**
             * The factory ignores modelClass and returns an AlarmSettingsViewModel for any
             * request, so the cast to T cannot be checked at compile time.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AlarmSettingsViewModel(
                    deviceRepository = deviceRepository,
                    gson = gson,
                ) as T
            }
        }
    }

    // viewModel() returns the instance cached in the nearest ViewModelStoreOwner, so its state
    // survives recomposition and configuration changes while that owner lives.
    val viewModel: AlarmSettingsViewModel = viewModel(factory = viewModelFactory)

    // Load device settings
    LaunchedEffect(deviceId) {
        // Runs once per deviceId value and reruns only if a different deviceId is passed, so
        // recompositions do not reload the settings.
        viewModel.loadDeviceSettings(deviceId)
    }

    // Collect UI state
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // This local val shadows the SmsSender class name, so the later SmsSender.sendSms call goes to
    // this instance. It is recreated when deviceName in uiState changes, for example once loading
    // replaces the initial name with the stored one.
    val SmsSender = remember(deviceId, uiState.deviceName) {
        SmsSender(
            context = context,
            deviceId = deviceId,
            deviceName = uiState.deviceName,
        )
    }

    // Scroll state management
    val scrollStateAlarmSettings = rememberScrollState()
    // Captured here because repeatOnLifecycle below must run against the owner of the composition,
    // not one looked up inside the coroutine.
    val lifecycleOwner = LocalLifecycleOwner.current

    var hasScrolled by remember { mutableStateOf(false) }

    // Scroll once the settings are ready
    LaunchedEffect(uiState.isReady, uiState.isLoading) {
        // Scrolling waits for loaded content, otherwise there is nothing to scroll.
        // repeatOnLifecycle starts the ScrollToEndAndBack block each time the owner reaches
        // RESUMED and cancels it below that, so the scroll can replay after returning to the
        // screen. A change in isReady or isLoading restarts this effect and cancels any running
        // block.
        if (uiState.isReady && !uiState.isLoading) {
            lifecycleOwner.repeatOnLifecycle(
                state = Lifecycle.State.RESUMED,
                block = ScrollToEndAndBack(scrollStateAlarmSettings),
            )
        }
    }

    // Main container
    BackgroundBox(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(bottom = 120.dp)
                .graphicsLayer { alpha = if (uiState.isLoading) 0.5f else 1f },
    ) {
        // Main layout
        Box(
            modifier =
                Modifier
                    .fillMaxSize(),
        ) {
            // The logo stays outside the scrolling area; only the rounded panel below it scrolls.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(top = 16.dp),
            ) {
                TopScreenLogo()
                Spacer(modifier = Modifier.fillMaxWidth().height(height = 24.dp))
                // Forces right-to-left layout for the panel, so Start means the right edge. The
                // first child in each Row (the row number) appears rightmost.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize(),
                    ) {
                        // clip comes before background and verticalScroll, so the 84dp top corners
                        // also cut off content as it scrolls under them.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .clip(
                                        shape = RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp),
                                    ).background(
                                        color = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg,
                                    ).verticalScroll(state = scrollStateAlarmSettings),
                        ) {
                            TransitionAwareContent {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .padding(start = 16.dp, end = 16.dp),
                                ) {
                                    Spacer(modifier = Modifier.height(height = 24.dp))
                                    AnimatedBreadcrumb(navController = navController)
                                    Spacer(modifier = Modifier.height(height = 8.dp))

                                    // Header row
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Start,
                                        modifier =
                                            Modifier
                                                .fillMaxWidth()
                                                .height(height = 64.dp)
                                                .padding(vertical = 8.dp)
                                                .border(
                                                    border =
                                                        BorderStroke(
                                                            width = 2.dp,
                                                            color =
                                                                if (isSystemInDarkTheme()) {
                                                                    TirajehFieldsBgDark
                                                                } else {
                                                                    TirajehFieldsBgLight
                                                                },
                                                        ),
                                                    shape = RoundedCornerShape(size = 48.dp),
                                                ),
                                    ) {
                                        // Header weights are 0.2, 0.4 and 0.7 (sum 1.3), giving
                                        // about 15%, 31% and 54% of the width. Rows use 0.1, 0.5
                                        // and 0.7, so only the last column (0.7 of 1.3 in both)
                                        // lines up exactly.
                                        Text(
                                            text = "ردیف",
                                            modifier =
                                                Modifier
                                                    .weight(weight = 0.2f)
                                                    .wrapContentWidth(align = Alignment.CenterHorizontally),
                                            color =
                                                if (isSystemInDarkTheme()) {
                                                    TextColor3Dark
                                                } else {
                                                    TextColor3
                                                },
                                            fontWeight = FontWeight.Bold,
                                            textAlign = TextAlign.Center,
                                            style = customTypography.bodyLarge,
                                        )
                                        
                                        // Despite its name, this weight sizes the second header
                                        // column, the report type label.
                                        val firsrColumnSize = 0.4f

                                        Text(
                                            text = "نوع گزارش",
                                            modifier =
                                                Modifier
                                                    .weight(weight = firsrColumnSize)
                                                    .wrapContentWidth(align = Alignment.Start)
                                                    .padding(start = 8.dp),
                                            color =
                                                if (isSystemInDarkTheme()) {
                                                    TextColor3Dark
                                                } else {
                                                    TextColor3
                                                },
                                            fontWeight = FontWeight.Bold,
                                            textAlign = TextAlign.Start,
                                            style = customTypography.bodyMedium,
                                        )
                                        // The 48dp end padding moves the "send to" label off the
                                        // end edge (the left in RTL), away from the send buttons
                                        // beneath it.
                                        Text(
                                            text = "ارسال به",
                                            modifier =
                                                Modifier
                                                    .weight(weight = 0.7f)
                                                    .wrapContentWidth(align = Alignment.CenterHorizontally)
                                                    .padding(end = 48.dp),
                                            color =
                                                if (isSystemInDarkTheme()) {
                                                    TextColor3Dark
                                                } else {
                                                    TextColor3
                                                },
                                            fontWeight = FontWeight.Bold,
                                            textAlign = TextAlign.Center,
                                            style = customTypography.bodyMedium,
                                        )
                                    }

                                    Spacer(modifier = Modifier.height(height = 8.dp))

                                    // Report message rows
                                    if (uiState.isReady) {
                                        // Rows are drawn only after settings are ready, so
                                        // messageStates is not read before the ViewModel has
                                        // filled it.
                                        Column(horizontalAlignment = Alignment.Start, modifier = Modifier.fillMaxWidth()) {
                                            // index is the position in ReportMessage.entries and
                                            // serves as the row id for messageStates,
                                            // changedRowIndex and saveChanges.
                                            // key(reportMsg.value) keeps each row's composition
                                            // tied to its message if the list is redrawn.
                                            ReportMessage.entries.forEachIndexed { index, reportMsg ->
                                                key(reportMsg.value) {
                                                    // changedRowIndex is -1 when no row has pending
                                                    // edits, so no index matches it and nothing is
                                                    // highlighted.
                                                    val isRowChanged = uiState.changedRowIndex == index
                                                    // Every row except the edited one is blurred while
                                                    // an edit is pending. With changedRowIndex 2, rows
                                                    // 0, 1, 3 and later are blurred and row 2 stays
                                                    // sharp.
                                                    val blurForAnimation =
                                                        uiState.changedRowIndex != -1 && !isRowChanged

                                                    // All phones disabled when the row has no stored states
                                                    val currentMessageStates =
                                                        uiState.messageStates[index]
                                                            ?: List(4) { NotificationState.DISABLED }

                                                    // onStateChange gets a phone slot from 0 to 3 and
                                                    // the wanted enabled flag. Inside the send callback,
                                                    // uiState is the delegated state, so devicePhone and
                                                    // selectedSim are read when the callback runs, not
                                                    // when the row was composed.
                                                    ReportMessageRow(
                                                        rowIndex = index,
                                                        reportMessage = reportMsg,
                                                        isRowChanged = isRowChanged,
                                                        blurRow = blurForAnimation,
                                                        hasUnsavedChanges = uiState.hasUnsavedChanges,
                                                        rowStates = currentMessageStates,
                                                        onStateChange = { phoneIndex, newStat ->
                                                            viewModel.onNotificationStateChanged(index, phoneIndex, newStat)
                                                        },
                                                        onSendClick = {
                                                            viewModel.saveChanges(deviceId, index, onSendSms = { smsCommand ->
                                                                val phoneNumber = uiState.devicePhone
                                                                SmsSender.sendSms(
                                                                    phoneNumber = phoneNumber,
                                                                    message = smsCommand,
                                                                    sendingSim = uiState.selectedSim,
                                                                )
                                                            })
                                                        },
                                                    )

                                                    // The divider drawn after row i lies between rows i
                                                    // and i+1. It stays sharp when it borders the edited
                                                    // row, that is when i equals changedRowIndex or
                                                    // changedRowIndex - 1. With changedRowIndex 2, the
                                                    // dividers after rows 1 and 2 stay sharp and all
                                                    // others are blurred.
                                                    val shouldBlurDivider =
                                                        uiState.changedRowIndex != -1 &&
                                                            index != uiState.changedRowIndex &&
                                                            index != uiState.changedRowIndex - 1
                                                    HorizontalDivider(
                                                        modifier =
                                                            Modifier
                                                                .fillMaxWidth()
                                                                .padding(horizontal = 8.dp)
                                                                .then(
                                                                    if (shouldBlurDivider) {
                                                                        // Modifier.blur only takes effect on API 31 and
                                                                        // above, so older devices fade the divider with a
                                                                        // lower alpha instead.
                                                                        if (Build.VERSION.SDK_INT >= 31) {
                                                                            Modifier
                                                                                .blur(radius = 2.dp)
                                                                                .graphicsLayer { alpha = 0.4f }
                                                                        } else {
                                                                            Modifier.graphicsLayer { alpha = 0.2f }
                                                                        }
                                                                    } else {
                                                                        Modifier
                                                                    },
                                                                ),
                                                        thickness = if (shouldBlurDivider) 2.dp else 1.dp,
                                                        color =
                                                            if (isSystemInDarkTheme()) {
                                                                // Blurred dividers get a stronger base colour (0.4
                                                                // versus 0.2 alpha) and a 2dp thickness, partly
                                                                // offsetting the fading applied by the modifier
                                                                // above.
                                                                Color.White.copy(alpha = if (shouldBlurDivider) 0.4f else 0.2f)
                                                            } else {
                                                                Color.Black.copy(alpha = if (shouldBlurDivider) 0.4f else 0.2f)
                                                            },
                                                    )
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
        }

        // Loading dialog
        if (uiState.isLoading) {
            // An empty onDismissRequest means back presses and outside taps do not close the
            // dialog; it disappears only when isLoading turns false. usePlatformDefaultWidth =
            // false lets the Box span the full window width.
            Dialog(
                onDismissRequest = {},
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                ),
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    RotatingCircleBar()
                }
            }
        }
    }
}

/**
 * Draws one report row: the 1-based number, the report text, four phone-slot circles and a send
 * button. It keeps no state; taps go to onStateChange(slotIndex, newEnabled) and onSendClick, and
 * all highlight, blur and lock decisions come from the flags passed in.
 */
@Composable
fun ReportMessageRow(
    rowIndex: Int,
    reportMessage: ReportMessage,
    isRowChanged: Boolean,
    blurRow: Boolean,
    hasUnsavedChanges: Boolean,
    rowStates: List<NotificationState>,
    onStateChange: (Int, Boolean) -> Unit,
    onSendClick: () -> Unit,
) {
    // Remembered so the helper is created once per row, not on every recomposition.
    val latinAndPersianHelper = remember { LatinAndPersian() }
    val isDarkTheme = isSystemInDarkTheme()

    // The same 48dp shape is used for clip and background, so the half-transparent highlight of an
    // edited row has the rounded outline of the header.
    val baseModifier =
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(shape = RoundedCornerShape(size = 48.dp))
            .background(
                color =
                    if (isRowChanged) {
                        if (isDarkTheme) {
                            TirajehFieldsBgDark.copy(alpha = 0.5f)
                        } else {
                            TirajehFieldsBgLight.copy(alpha = 0.5f)
                        }
                    } else {
                        Color.Transparent
                    },
                shape = RoundedCornerShape(size = 48.dp),
            )

    // Unedited rows fade more strongly than dividers (6dp blur and 0.5 alpha on API 31+, otherwise
    // 0.3 alpha only), because Modifier.blur has no effect before API 31.
    val animatedModifier =
        if (blurRow) {
            if (Build.VERSION.SDK_INT >= 31) {
                baseModifier.blur(radius = 6.dp).graphicsLayer { alpha = 0.5f }
            } else {
                baseModifier.graphicsLayer { alpha = 0.3f }
            }
        } else {
            baseModifier
        }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = animatedModifier,
    ) {
        // rowIndex starts at 0, so the shown number is rowIndex + 1; row 0 displays 1, passed
        // through engToPersian.
        Text(
            text = latinAndPersianHelper.engToPersian((rowIndex + 1).toString()),
            modifier = Modifier.weight(0.1f).wrapContentWidth(align = Alignment.CenterHorizontally),
            color = if (isDarkTheme) TextColor3Dark else TextColor3,
            style = customTypography.bodySmall,
            textAlign = TextAlign.Center,
        )
 
        // Gives the report text about 38% of the row (0.5 of the 1.3 total weight).
        val secColumnSize = 0.5f 
        Text(
            text = reportMessage.text,
            modifier =
                Modifier
                    .weight(weight = secColumnSize)
                    .wrapContentWidth(align = Alignment.Start),
            color = if (isDarkTheme) TextColor3Dark else TextColor3,
            style = customTypography.bodySmall,
            textAlign = TextAlign.Start,
        )

        // The 0.7 column is split 0.5 to 0.2 between the circles and the send button, so the
        // circles get 5/7 of it and the button 2/7.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier =
                Modifier
                    .weight(weight = 0.7f) 
                    .padding(
                        end = 4.dp,
                    ),
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceEvenly,
                modifier =
                    Modifier
                        .weight(weight = 0.5f)
                        .padding(end = 4.dp),
            ) {
                // These checks compare rowIndex with ReportMessage.value, so they only select the
                // right rows when each entry's value equals its position in ReportMessage.entries.
                val isHighLevelAccess = rowIndex == ReportMessage.HIGH_LEVEL_ACCESS.value
                val isSendMessage = rowIndex == ReportMessage.SEND_MESSAGE_TO_DEVICE.value
                val isSystemAdminRow = isHighLevelAccess || isSendMessage

                (1..4).forEach { circleNumber ->
                    val isSystemAdmin = circleNumber == 1 && isSystemAdminRow
                    // Circle numbers 1 to 4 map to rowStates indexes 0 to 3. getOrNull makes a
                    // missing entry read as not enabled instead of throwing when the list is
                    // shorter than four.
                    val isEnabled = rowStates.getOrNull(circleNumber - 1) == NotificationState.ENABLED
                    // On the two admin rows, slot 1 is locked and never clickable. Other circles
                    // are clickable when no edit is pending or this row is the one being edited.
                    // With unsaved changes in row 2, row 5's circles do not respond but row 2's
                    // do. The click asks for the opposite of the current state.
                    AdminNumberCircle(
                        numberText = latinAndPersianHelper.engToPersian(circleNumber.toString()),
                        isEnabled = isEnabled,
                        isLocked = isSystemAdmin,
                        isClickable = (!hasUnsavedChanges || isRowChanged) && !isSystemAdmin,
                        onClick = {
                            onStateChange(circleNumber - 1, !isEnabled)
                        },
                    )
                }
            }

            // The send button uses the same gate as the circles, so only the edited row can send
            // while changes are unsaved. When nothing is pending, every row's button is active.
            Box(
                modifier =
                    Modifier
                        .weight(weight = 0.2f)
                        .height(height = 32.dp)
                        .clip(shape = RoundedCornerShape(size = 20.dp))
                        .background(color = if (isDarkTheme) Teal700 else Teal200)
                        .then(
                            if (!hasUnsavedChanges || isRowChanged) {
                                // onSendClick is passed straight in; the row adds no guard against
                                // repeated taps.
                                Modifier.clickable(onClick = onSendClick)
                            } else {
                                Modifier
                            },
                        ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "ارسال",
                    color = if (isDarkTheme) TextColor2Dark else TextColor2,
                    style = customTypography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Draws one round phone-slot marker. The look comes from isEnabled and isLocked, and isClickable
 * alone decides whether a tap reaches onClick.
 */
@Composable
private fun AdminNumberCircle(
    numberText: String,
    isEnabled: Boolean,
    isLocked: Boolean,
    isClickable: Boolean,
    onClick: () -> Unit,
) {
    val isDarkTheme = isSystemInDarkTheme()

    val backgroundColor =
        when {
            // Locked circles always get the field colour, even when disabled, so a locked slot
            // looks the same as an enabled one. Only unlocked, disabled circles are gray.
            isLocked -> if (isDarkTheme) TirajehFieldsBgDark else TirajehFieldsBgLight
            !isLocked && !isEnabled -> Color.Gray
            else -> if (isDarkTheme) TirajehFieldsBgDark else TirajehFieldsBgLight
        }

    // The number text uses one colour in every state; only the fill and border show the state.
    val textColor = if (isDarkTheme) TextColor2Dark else TextColor2

    // clip comes first, so the background, border and click ripple all stay inside the 28dp
    // circle.
    Box(
        contentAlignment = Alignment.Center,
        modifier =
            Modifier
                .size(size = 28.dp)
                .clip(shape = CircleShape)
                .then(
                    other =
                        if (!isEnabled && !isLocked) {
                            // Only unlocked, disabled circles get the 2dp ring in the field
                            // colour, which sets them off from the gray fill.
                            Modifier.border(
                                width = 2.dp,
                                color = if (isDarkTheme) TirajehFieldsBgDark else TirajehFieldsBgLight,
                                shape = CircleShape,
                            )
                        } else {
                            Modifier
                        },
                ).background(color = backgroundColor)
                .then(


                    if (isClickable) {
                        // When not clickable, no clickable modifier is added at all, so the circle
                        // shows no ripple and is not announced as a button.
                        Modifier.clickable(onClick = onClick)
                    } else {
                        Modifier
                    },
                ),
    ) {
        Text(
            text = numberText,
            color = textColor,
            style = customTypography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The preview opens the real database through getDatabase with the preview context and shows
 * device 1. What appears depends on what that database holds.
 */
@Preview(device = Devices.TABLET)
@Composable
fun PreviewAlarmSettingsScreen() {
    val tirajehDatabase =
        TirajehDatabase.getDatabase(
            context = LocalContext.current,
        )
    val navController = rememberNavController()

    // RTL is also provided here, although the screen sets RTL itself for its panel; this one also
    // covers the logo and loading dialog.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        AlarmSettingsScreen(
            navController = navController,
            context = LocalContext.current,
            tirajehDatabase = tirajehDatabase,
            deviceId = 1,
        )
    }
}
