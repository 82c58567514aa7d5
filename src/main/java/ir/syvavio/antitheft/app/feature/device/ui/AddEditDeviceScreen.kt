/*
 * Builds the Compose screen for adding a device or editing one, and picks the mode by whether
 * deviceId is null. AddEditDeviceScreen creates the repository, the factory and the
 * AddEditDeviceViewModel, then collects its AddEditUiState. Until the initial data is loaded it
 * shows only a spinner; after that it shows a logo above a rounded panel that holds the form.
 * Every field reads its value and error from that one state and sends each edit back through a
 * ViewModel method, so the composables here keep no form data of their own. The selected
 * DeviceType decides which fields appear, and ActionButtons checks the state's errors before it
 * asks the ViewModel to save and then navigates up.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.model.enums.DeviceIconsEnum
import ir.syvavio.antitheft.app.core.model.enums.DeviceType
import ir.syvavio.antitheft.app.core.model.enums.OperatorsEnum
import ir.syvavio.antitheft.app.core.ui.tools.fields.JackUserNumberField
import ir.syvavio.antitheft.app.core.ui.tools.fields.JackUserPinField
import ir.syvavio.antitheft.app.core.ui.tools.fields.PinField
import ir.syvavio.antitheft.app.core.ui.tools.image.ImageTools
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.feature.device.presentation.AddEditDeviceViewModel
import ir.syvavio.antitheft.app.feature.device.presentation.AddEditDeviceViewModelFactory
import ir.syvavio.antitheft.app.model.AddEditUiState
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TextColorHint
import ir.syvavio.antitheft.app.ui.theme.TextColorHintDark
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreen
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreenDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.tools.rememberImeState
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox
import ir.syvavio.antitheft.app.ui.tools.layout.TransitionAwareContent
import kotlinx.coroutines.launch

/**
 * Connects the screen to its ViewModel and switches between the loading view and the form.
 * deviceId goes to the factory, so a null id means add mode and any other value means edit mode
 * across the whole screen.
 */
@Composable
fun AddEditDeviceScreen(navController: NavController, context: Context, tirajehDatabase: TirajehDatabase, deviceId: Int?) {

    //region -- ViewModel Initialization --
    val repository = remember(tirajehDatabase) { DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao()) }
    // The factory is used only when no AddEditDeviceViewModel exists yet for the current
    // ViewModelStoreOwner. After that, viewModel() returns the stored instance, so a changed
    // deviceId or context here does not replace a ViewModel that already exists.
    val factory = remember(repository, deviceId, context) { AddEditDeviceViewModelFactory(repository, deviceId, context) }
    val viewModel: AddEditDeviceViewModel = viewModel(factory = factory)
    // Collects the ViewModel's state only while the lifecycle is at least STARTED; each new state
    // value recomposes this screen and every field below it.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The same scroll state is passed to MainContent's verticalScroll, so the keyboard effect
    // scrolls the form the user actually sees.
    val scrollingState = rememberScrollState()
    val scope = rememberCoroutineScope()
    // This value drives both the scroll effect and the collapse of the logo area.
    val isImeVisible by rememberImeState()

    // While this is true the whole form is replaced by LoadingScreen, so no field renders with
    // state that has not been loaded yet.
    val isInitialLoading = !uiState.isInitialDataLoaded
    // Once the keyboard shows up, scroll the form so the focused field stays reachable
    LaunchedEffect(isImeVisible) {
        if (isImeVisible) {
            // The scroll runs in the composition's coroutine scope rather than in the effect's own
            // scope. It is therefore not cancelled when isImeVisible changes again and the effect
            // restarts, and it is started only on the change from hidden to shown.
            scope.launch(block = ScrollToBottomAfterLayout(scrollingState))
        }
    }
    //endregion ------------------------------------------------------------------------------------


    if (isInitialLoading) {
        // LoadingScreen uses the same panel shape and theme colors as the form, but it has no logo
        // and no form content.
        LoadingScreen()
    } else {
        BackgroundBox(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier
                .fillMaxSize()) {

                //region -- Logo --
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Animates the logo box's share of the column height from 0.16 to 0 over 200
                    // ms when the keyboard appears, and back again when it hides. For example, in
                    // an 800 dp tall column the box is 128 dp high with the keyboard hidden, and
                    // it shrinks to nothing while the fade runs.
                    val logoFraction by animateFloatAsState(
                        targetValue = if (isImeVisible) 0f else 0.16f,
                        animationSpec = tween(200)
                    )

                    // The logo fades out in 150 ms, faster than the 200 ms height change, so it is
                    // gone before its box finishes shrinking and the form panel moves up into the
                    // freed space.
                    AnimatedVisibility(
                        visible = !isImeVisible,
                        enter = fadeIn(animationSpec = tween(150)),
                        exit = fadeOut(animationSpec = tween(150))
                    )
                    {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight(logoFraction)
                                .statusBarsPadding(),
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(R.drawable.screen_logo),
                                contentDescription = stringResource(R.string.tirajehLogo)
                            )
                        }
                    }

                    // Only the top corners are rounded, so the panel's bottom runs to the screen
                    // edge. The same 84 dp shape is repeated in LoadingScreen and MainContent, and
                    // all three must change together to stay matched.
                    val surfaceShape = RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp)
                    val mainBackgroundColor = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg
                    // This panel draws the rounded themed background under the form; MainContent
                    // clips and fills with the same shape and colors again, so the two settings
                    // have to agree.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(surfaceShape)
                            .background(mainBackgroundColor),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        TransitionAwareContent {
                            MainContent(
                                deviceId = deviceId,
                                state = uiState,
                                viewModel = viewModel,
                                scrollState = scrollingState,
                                context = context,
                                navController = navController
                            )
                        }
                    }
                }
                //endregion ---------------------------------------------------------------------------------------
            }
        }
    }

}

/**
 * Shows a 48 dp spinner centred in the themed panel while the initial data loads. It takes no
 * state, so it disappears only when AddEditDeviceScreen stops calling it.
 */
@Composable
private fun LoadingScreen() {
    val surfaceShape = RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp)
    val mainBackgroundColor = if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(surfaceShape)
            .background(mainBackgroundColor),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = TirajehBoldGreen
            )
        }
    }
}

/**
 * Lays out the form in a scrollable column, reading every value and error from state and passing
 * each edit to the matching ViewModel method. The fields between the device name and the icon
 * choice depend on state.selectedDeviceType: ANTI_THEFT shows SIM number, SIM slot, operator and
 * PIN; JACK shows user number, PIN and user PIN; any other type shows none of these.
 */
@Composable
private fun MainContent(deviceId: Int?,state: AddEditUiState,viewModel: AddEditDeviceViewModel,scrollState: ScrollState,context: Context,
    navController: NavController) {
    val surfaceShape = RoundedCornerShape(topStart = 84.dp, topEnd = 84.dp)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(surfaceShape)
            .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // verticalScroll uses the scroll state owned by AddEditDeviceScreen, and imePadding adds
        // the keyboard's height as bottom padding, so the last fields and the buttons can be
        // scrolled above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .imePadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null deviceId selects the add title and any id selects the edit title, which
            // matches the label and icon chosen for the save button.
            Text(
                text = if (deviceId == null) stringResource(R.string.addDevice) else stringResource(R.string.editDevice),
                fontSize = customTypography.headlineLarge.fontSize
            )

            Spacer(modifier = Modifier.height(16.dp))

            DeviceTypeSelection(
                selectedType = state.selectedDeviceType,
                onDeviceTypeSelected = { type -> viewModel.onDeviceTypeChange(type) }
            )

            Spacer(modifier = Modifier.height(16.dp))

            // A null error from state becomes an empty string, which the field treats as no error
            // because it sets isError only for non-empty text.
            DeviceNameField(
                value = state.deviceName, errorMessage = state.errorMessageName ?: "",
                onValueChange = { name -> viewModel.onDeviceNameChange(name) }
            )

            Spacer(modifier = Modifier.height(16.dp))


            if (state.selectedDeviceType == DeviceType.ANTI_THEFT) {
                SimCardNumberField(
                    value = state.simCardNumber,
                    errorMessage = state.errorMessageSim ?: "",
                    onValueChange = { number -> viewModel.onSimCardNumberChange(number) }
                )

                Spacer(modifier = Modifier.height(16.dp))
                // The SIM slot picker appears only when both slots are reported occupied. With one
                // or no occupied slot, the row and its spacer are skipped, the user cannot choose
                // a slot here, and selectedSimSlot keeps whatever value the state holds.
                if (state.isSim1Occupied && state.isSim2Occupied) {
                    ImageTools.SimSelectionRow(
                        isSim1Occupied = state.isSim1Occupied,
                        isSim2Occupied = state.isSim2Occupied,
                        selectedSimSlot = state.selectedSimSlot,
                        onSimSelected = { slot -> viewModel.onSimSlotChange(slot) },
                        startImage = painterResource(R.drawable.sim_title_icon)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                }


                OperatorSelection(
                    selectedOperator = state.selectedOperator,
                    onOperatorSelected = { operator -> viewModel.onOperatorChange(operator) }
                )

                Spacer(modifier = Modifier.height(16.dp))


                // Both the ANTI_THEFT and JACK layouts bind this field to the same state.pin and
                // errorMessagePin, so the two layouts share one PIN value and one error.
                PinField(
                    value = state.pin, errorMessagePin = state.errorMessagePin ?: "",
                    onValueChange = { pin -> viewModel.onPinChange(pin) }
                )

                Spacer(modifier = Modifier.height(16.dp))

            }else if (state.selectedDeviceType == DeviceType.JACK) {

                // Receives the nullable error as it is, unlike the text fields, which get an empty
                // string for null. A null selectedUserNumber is also what ActionButtons rejects
                // for JACK.
                JackUserNumberField(
                    selectedUserNumber = state.selectedUserNumber,
                    errorMessage = state.errorMessageUserNumber,
                    onUserNumberChange = { number -> viewModel.onUserNumberChange(number) }
                )

                Spacer(modifier = Modifier.height(12.dp))

                PinField(
                    value = state.pin,
                    errorMessagePin = state.errorMessagePin ?: "",
                    onValueChange = { pin -> viewModel.onPinChange(pin) },
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The visibility callback ignores the value it receives and asks the ViewModel to
                // flip userPinVisible, so whether the PIN is shown always follows the state rather
                // than the field.
                JackUserPinField(
                    userPin = state.userPin, errorMessage = state.errorMessageUserPin,
                    isPasswordVisible = state.userPinVisible,
                    onValueChange = { userPin -> viewModel.onUserPinChange(userPin) },
                    onVisibilityChange = { isPinVisible -> viewModel.toggleUserPinVisibility() },
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))
            }

            // The icon choice is shown for every device type, after any type-specific fields.
            DeviceIconSelection(
                selectedIcon = state.selectedIcon,
                onIconSelected = { icon -> viewModel.onIconChange(icon) }
            )

            Spacer(modifier = Modifier.height(32.dp))

            ActionButtons(
                deviceId = deviceId,
                state = state,
                viewModel = viewModel,
                context = context,
                navController = navController
            )
        }
    }
}

/**
 * Draws one pill per DeviceType entry in enum order. Tapping the pill or its radio button calls
 * onDeviceTypeSelected with that entry, so both select the same type. The selected pill gets a
 * green background with a white radio and white text, while the others use the theme's field
 * background and hint color.
 */
@Composable
private fun DeviceTypeSelection(selectedType: DeviceType, onDeviceTypeSelected: (DeviceType) -> Unit) {
    Text(
        text = stringResource(R.string.device_type),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        fontSize = customTypography.bodyLarge.fontSize,
        fontFamily = customTypography.bodyLarge.fontFamily,
        textAlign = TextAlign.Center,
        style = customTypography.bodyLarge
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        DeviceType.entries.forEach { deviceType ->
            val isSelected = (deviceType == selectedType)
            val backgroundColor = if (isSelected) {
                TirajehBoldGreen
            } else {
                if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
            }

            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(46.dp))
                    .background(backgroundColor)
                    .clickable { onDeviceTypeSelected(deviceType) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                RadioButton(
                    selected = isSelected,
                    onClick = { onDeviceTypeSelected(deviceType) },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = if (isSelected) Color.White else TirajehBoldGreen,
                        unselectedColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                    )
                )
                Text(
                    text = deviceType.text,
                    modifier = Modifier.padding(start = 8.dp),
                    color = if (isSelected) Color.White else if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
                )
            }
        }
    }
}

/**
 * A full-width 60 dp field with centred text. Its colors are the same whether focused, unfocused
 * or in error, except that the outline is hidden while unfocused. The error state comes only from
 * a non-empty errorMessage, and the message itself is not drawn here; it is shown by the toasts in
 * ActionButtons.
 */
@Composable
private fun DeviceNameField(
    value: String,
    errorMessage: String,
    onValueChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
        textStyle = TextStyle(
            color = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            fontSize = customTypography.bodyLarge.fontSize,
            fontFamily = customTypography.bodyLarge.fontFamily,
            textAlign = TextAlign.Center
        ),
        label = { Text(text = stringResource(R.string.device_name)) },
        isError = errorMessage.isNotEmpty(),
        shape = RoundedCornerShape(20.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
            unfocusedContainerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
            errorContainerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
            focusedTextColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            unfocusedTextColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            errorTextColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            focusedBorderColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            unfocusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            cursorColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
        )
    )
}

/**
 * Looks like DeviceNameField but offers a numeric keyboard. The keyboard type only changes which
 * keyboard is offered; the entered text reaches onValueChange unfiltered, so any number checks
 * come back from the ViewModel through errorMessage.
 */
@Composable
private fun SimCardNumberField(
    value: String,
    errorMessage: String,
    onValueChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
        textStyle = TextStyle(
            color = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            fontSize = customTypography.bodyLarge.fontSize,
            fontFamily = customTypography.bodyLarge.fontFamily,
            textAlign = TextAlign.Center
        ),
        label = { Text(text = stringResource(R.string.device_sim_no)) },
        isError = errorMessage.isNotEmpty(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        shape = RoundedCornerShape(20.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
            unfocusedContainerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
            errorContainerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight,
            focusedTextColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            unfocusedTextColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            errorTextColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            focusedBorderColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            unfocusedLabelColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint,
            cursorColor = if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint
        )
    )
}



/**
 * Shows one icon button per OperatorsEnum entry, with no text. The selected operator is tinted
 * TirajehBoldGreenDark in dark theme and SplashBgColorDark in light theme; unselected ones use
 * InvisibilityIconColor in dark theme and TirajehBoldGreen in light theme.
 */
@Composable
private fun OperatorSelection(
    selectedOperator: OperatorsEnum,
    onOperatorSelected: (OperatorsEnum) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The inner Row has no width modifier, so it wraps its buttons and the outer Column
        // centres the group instead of spreading it across the full width.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            OperatorsEnum.entries.forEach { operator ->
                val isSelected = (operator == selectedOperator)
                val iconTintColor = if (isSelected) {
                    if (isSystemInDarkTheme()) TirajehBoldGreenDark else SplashBgColorDark
                } else {
                    if (isSystemInDarkTheme()) InvisibilityIconColor else TirajehBoldGreen
                }

                ImageTools.ImageButtonWithTextBelow(
                    image = painterResource(operator.iconResId),
                    isSelected = isSelected,
                    onClick = { onOperatorSelected(operator) },
                    text = null,
                    tint = iconTintColor
                )
            }
        }
    }
}

/**
 * Works like OperatorSelection with the same tint rules, but each button also shows the icon's
 * name from its string resource and passes a separate contentColor.
 */
@Composable
private fun DeviceIconSelection(
    selectedIcon: DeviceIconsEnum,
    onIconSelected: (DeviceIconsEnum) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            DeviceIconsEnum.entries.forEach { icon ->
                val isSelected = (icon == selectedIcon)
                // baseTintColor is null in dark theme. In light theme it is InvisibilityIconColor
                // when selected and TirajehBoldGreen otherwise. It goes to contentColor,
                // separately from the icon tint computed below.
                val baseTintColor = if (isSystemInDarkTheme()) null else if (isSelected) InvisibilityIconColor else TirajehBoldGreen
                val iconTintColor = if (isSelected) {
                    if (isSystemInDarkTheme()) TirajehBoldGreenDark else SplashBgColorDark
                } else {
                    if (isSystemInDarkTheme()) InvisibilityIconColor else TirajehBoldGreen
                }

                ImageTools.ImageButtonWithTextBelow(
                    image = painterResource(icon.drawableResId),
                    isSelected = isSelected,
                    onClick = { onIconSelected(icon) },
                    text = stringResource(icon.stringNamesResId),
                    contentColor = baseTintColor,
                    tint = iconTintColor
                )
            }
        }
    }
}


/**
 * Holds the save/update button and the cancel button. A save click checks the current state in a
 * fixed order and shows one toast for the first problem it finds. Only when no check matches does
 * it call saveDevice, passing navigateUp for the ViewModel to run.
 */
@Composable
private fun ActionButtons(
    deviceId: Int?,
    state: AddEditUiState,
    viewModel: AddEditDeviceViewModel,
    context: Context,
    navController: NavController
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Submit Button
        Button(
            onClick = {
                when {
                    // The checks run in order and only the first match acts. For a JACK device
                    // with a name error and a two-digit user PIN, only the name error is shown;
                    // the PIN length toast appears only once the name error is gone.
                    !state.errorMessageName.isNullOrEmpty() -> {
                        ToastMaker.show(context, state.errorMessageName)
                    }
                    // The SIM error blocks saving only for ANTI_THEFT, so a SIM error still held
                    // in state does not stop a JACK save.
                    state.selectedDeviceType == DeviceType.ANTI_THEFT &&
                            !state.errorMessageSim.isNullOrEmpty() -> {
                        ToastMaker.show(context, state.errorMessageSim)
                    }
                    // The PIN error applies to every device type, since both type layouts show the
                    // same PIN field.
                    !state.errorMessagePin.isNullOrEmpty() -> {
                        ToastMaker.show(context, state.errorMessagePin)
                    }
                    state.selectedDeviceType == DeviceType.JACK &&
                            state.selectedUserNumber == null -> {
                        ToastMaker.show(context, context.getString(R.string.userNumberError))
                    }
                    // The user PIN must have exactly 4 characters, so 3 or 5 are rejected. This
                    // check reads state.userPin's length directly instead of an error message in
                    // state.
                    state.selectedDeviceType == DeviceType.JACK &&
                            state.userPin.length != 4 -> {
                        ToastMaker.show(context, context.getString(R.string.pinError))
                    }
                    else -> {
                        // navigateUp is handed to saveDevice as a lambda, so the screen is left
                        // only when the ViewModel invokes it.
                        viewModel.saveDevice {
                            navController.navigateUp()
                        }
                    }
                }
            },
            modifier = Modifier.width(132.dp),
            enabled = !state.isSaving,
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
            )
        ) {
            // While isSaving is true, the button is disabled and shows a spinner in place of its
            // label, so a second tap cannot start another save.
            if (state.isSaving) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = TirajehBoldGreen
                )
            } else {
                Text(
                    text = if (deviceId == null)
                        stringResource(R.string.save)
                    else
                        stringResource(R.string.update),
                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Add mode uses the save drawable and edit mode uses the edit drawable. The image
                // is tinted green in dark theme and InvisibilityIconColor in light theme.
                Image(
                    painter = painterResource(
                        if (deviceId == null) R.drawable.save else R.drawable.ic_edit
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    colorFilter = if (isSystemInDarkTheme()) {
                        ColorFilter.tint(TirajehBoldGreen)
                    } else {
                        ColorFilter.tint(InvisibilityIconColor)
                    }
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Cancel leaves without calling the ViewModel, so nothing is saved.
        Button(
            onClick = { navController.navigateUp() },
            modifier = Modifier.width(132.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight
            )
        ) {
            Text(
                text = stringResource(R.string.cancel),
                color = if (isSystemInDarkTheme()) TirajehBoldGreenDark else SplashBgColorDark
            )
            Spacer(modifier = Modifier.width(8.dp))
            Image(
                painter = painterResource(R.drawable.cancel),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

/**
 * Renders the screen in add mode by passing a null deviceId. It opens the database through
 * TirajehDatabase.getDatabase with the preview's context and builds the real repository and
 * ViewModel from it, rather than using sample state.
 */
@Preview(showBackground = true)
@Composable
fun AddDeviceScreenPreview() {
    val navController = rememberNavController()
    val context = LocalContext.current
    AddEditDeviceScreen(navController, LocalContext.current, TirajehDatabase.getDatabase(context),null)
}
