/*
 * Builds the app's styled text inputs as Compose functions: a general outlined field, a
 * user-number picker, and PIN fields in several overloads. Each variant picks its background,
 * text, border and icon colors from isSystemInDarkTheme and the theme constants. Overloads that
 * take plain values and callbacks leave all state to the caller. Overloads that take MutableState
 * write the edited value straight into it, and they either store the error message themselves or
 * report it through a callback. PIN entry is masked with PasswordVisualTransformation until a
 * trailing eye button turns masking off.
 */
package ir.syvavio.antitheft.app.core.ui.tools.fields

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.ui.theme.*
import java.util.Locale

/**
 * Renders an OutlinedTextField inside a full-width Column, with an optional red error line under
 * it. The caller owns value and onValueChange. This function keeps only whether a password is
 * shown, so that flag resets whenever the field leaves composition.
 */
@Composable
fun CustomOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    isError: Boolean = false,
    errorMessage: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    readOnly: Boolean = false,
    singleLine: Boolean = true,
    trailingIcon: @Composable (() -> Unit)? = null
) {
    // Only read when isPassword is true. It drives both the eye icon and the visual
    // transformation, so one tap changes both at once.
    val isPasswordVisible = remember { mutableStateOf(false) }
    // Container, border, label and cursor colors all come from these three values, so a field
    // follows a system theme change on the next recomposition.
    val fieldBgColor =
        if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight

    val hintColor =
        if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint

    val mainTextColor =
        if (isSystemInDarkTheme()) TextColor2Dark else TextColor2

    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            textStyle = customTypography.bodyMedium.copy(
                color = mainTextColor, textAlign = TextAlign.Start
            ),
            label = {
                Text(
                    text = label, style = customTypography.bodyMedium
                )
            },
            trailingIcon = {
                if (isPassword) {
                    // When isPassword is true the eye button takes the trailing slot, and any
                    // trailingIcon the caller passed is never shown.
                    IconButton(
                        onClick = { isPasswordVisible.value = !isPasswordVisible.value }
                    ) {
                        Icon(
                            imageVector = if (isPasswordVisible.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                            contentDescription = if (isPasswordVisible.value) "مخفی کردن رمز" else "نمایش رمز",
                            tint = if (isSystemInDarkTheme()) InvisibilityIconColorDark else InvisibilityIconColor
                        )
                    }
                } else {
                    // With no password and a null trailingIcon the slot lambda draws nothing.
                    trailingIcon?.invoke()
                }
            },
            isError = isError,
            visualTransformation = when {
                // Branch order matters: the visible-password case has to be tested before the
                // plain isPassword case, or a revealed password would still be masked.
                isPassword && isPasswordVisible.value -> VisualTransformation.None
                isPassword -> PasswordVisualTransformation()
                else -> VisualTransformation.None
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType
            ),
            singleLine = singleLine,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = fieldBgColor, // پس‌زمینه فوکوس
                unfocusedContainerColor = fieldBgColor, // پس‌زمینه عدم فوکوس
                cursorColor = mainTextColor,
                focusedBorderColor = hintColor,
                unfocusedBorderColor = Color.Transparent,
                focusedLabelColor = mainTextColor,
                unfocusedLabelColor = hintColor,
            ),
        )
        // The message appears only when isError is true and errorMessage is neither null nor
        // empty. For example, isError = true with errorMessage = "" shows the red border but no
        // text.
        if (isError) {
            if (!errorMessage.isNullOrEmpty()) {
                Text(
                    text = errorMessage,
                    color = Color.Red,
                    modifier = Modifier.padding(start = 8.dp, top = 4.dp),
                    style = customTypography.bodySmall,
                )
            }
        }
    }
}

/**
 * Stateless user-number picker: the selection lives with the caller and each pick goes straight to
 * onUserNumberChange. The latinAndPersian default is created with remember, so one instance
 * survives recompositions when the caller passes none.
 */
@Composable
fun JackUserNumberField(
    selectedUserNumber: String?,
    errorMessage: String?,
    onUserNumberChange: (String) -> Unit,
    latinAndPersian: LatinAndPersian = remember { LatinAndPersian() }
) {
    // Builds 100 three-digit options, "001" to "100". For example, 7 becomes "007" and 100 stays
    // "100". Locale.US keeps the digits Latin whatever the device locale is, and the list is built
    // once per composition.
    val userNumbers = remember {
        (1..100).map { number ->
            String.format(Locale.US, "%03d", number)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The unnamed true comes after named arguments, so Kotlin binds it to the parameter that
        // follows modifier in CustomDropdownMenu's declaration. Reordering that signature would
        // silently change what it means.
        CustomDropdownMenu(
            options = userNumbers,
            selectedOption = selectedUserNumber,
            onOptionSelected = onUserNumberChange,
            getDisplayText = { it },
            placeholder = stringResource(R.string.user_number),
            modifier = Modifier.fillMaxWidth(),
            true,
            latinAndPersian = latinAndPersian
        )

        // Any non-null message is shown, an empty string included, unlike CustomOutlinedTextField,
        // which also requires the message to be non-empty.
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = Color.Red,
                style = customTypography.bodySmall,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

/**
 * Overload for callers that keep the selection in a MutableState. This function writes the picked
 * option into that state itself and reports the error change through onErrorChange.
 */
@Composable
fun JackUserNumberField(
    selectedUserNumber: MutableState<String>,
    errorMessage: String?,
    onErrorChange: (String?) -> Unit,
    latinAndPersian: LatinAndPersian
) {
    val userNumbers = remember {
        (1..100).map { number ->
            String.format(Locale.US, "%03d", number)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val selected =
            selectedUserNumber.value

        // A pick stores the option and then clears the error with onErrorChange(null). Any pick is
        // treated as valid because every option comes from the fixed list.
        CustomDropdownMenu(
            options = userNumbers,
            selectedOption = selected,
            onOptionSelected = {
                selectedUserNumber.value = it
                onErrorChange(null)
            },
            getDisplayText = { it },
            placeholder = stringResource(R.string.user_number),
            modifier = Modifier.fillMaxWidth(),
            true,
            latinAndPersian = latinAndPersian
        )

        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = Color.Red,
                style = customTypography.bodySmall,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

/**
 * PIN field with a caller-held value and error text. isError is true whenever errorMessagePin is
 * non-empty, so the caller clears the error by passing an empty string. No length limit or digit
 * conversion is applied here; every edit is passed to onValueChange unchanged.
 */
@Composable
fun PinField(
    value: String,
    errorMessagePin: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Local visibility flag: the PIN starts masked and goes back to masked whenever this
    // composable is recreated.
    val isPasswordVisible = remember { mutableStateOf(false) }
    val textColor =
        if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint

    val fieldBgColor =
        if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight

    // The typed text is drawn in the hint color, centered, in a fixed 60.dp-high field that fills
    // the width. The error container and text colors equal the normal ones, so an error changes no
    // color set here.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp),
        readOnly = false,
        textStyle = TextStyle(
            color = textColor,
            fontSize = customTypography.bodyLarge.fontSize,
            fontFamily = customTypography.bodyLarge.fontFamily,
            textAlign = TextAlign.Center
        ),
        label = {
            Text(text = stringResource(R.string.pin))
        },
        trailingIcon = {
            IconButton(onClick = { isPasswordVisible.value = !isPasswordVisible.value },
                modifier = Modifier.size(24.dp)) {
                Icon(
                    imageVector = if (isPasswordVisible.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                    contentDescription = if (isPasswordVisible.value) "مخفی کردن رمز" else "نمایش رمز",
                    tint = if (isSystemInDarkTheme()) InvisibilityIconColorDark else InvisibilityIconColor
                )
            }
        },
        isError = errorMessagePin.isNotEmpty(),
        visualTransformation = if (isPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = false,
        shape = RoundedCornerShape(20.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            errorTextColor = textColor,
            focusedContainerColor = fieldBgColor,
            unfocusedContainerColor = fieldBgColor,
            errorContainerColor = fieldBgColor,
            cursorColor = textColor,
            focusedBorderColor = textColor,
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = textColor,
            unfocusedLabelColor = textColor
        )
    )
}

/**
 * Self-validating PIN field: it writes accepted edits into pin and the matching error text into
 * errorMessagePin. The caller must pass the same two MutableState objects across recompositions.
 * The field is fixed at 200.dp wide instead of filling the width.
 */
@Composable
fun PinField(
    pin: MutableState<String>,
    errorMessagePin: MutableState<String>,
    latinAndPersian: LatinAndPersian,
    context: Context,
    modifier: Modifier = Modifier
) {
    val isPasswordVisible = remember { mutableStateOf(false) }
    val pinValue =
        pin.value

    val textColor =
        if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint

    val fieldBgColor =
        if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight

    OutlinedTextField(
        value = pinValue,
        onValueChange = {
            if (it.length <= 4) {
                // The length check runs on the raw input before it is passed through engToPersian.
                // Input longer than 4 characters is dropped whole and the previous value stays.
                // For example, typing a fifth digit into "1234" yields "12345", which is ignored.
                pin.value = latinAndPersian.engToPersian(it)
                // The error clears only at exactly 4 characters. For example, "12" stores the
                // pinError text and "1234" stores "". context.getString is used because
                // stringResource can only be called from composable code, not from this callback.
                errorMessagePin.value =
                    if (pin.value.length == 4) "" else context.getString(R.string.pinError)
            }
        },
        modifier = modifier
            .width(200.dp)
            .height(60.dp),
        readOnly = false,
        textStyle = TextStyle(
            color = textColor,
            fontSize = customTypography.bodyLarge.fontSize,
            fontFamily = customTypography.bodyLarge.fontFamily,
            textAlign = TextAlign.Center
        ),
        label = {
            Text(text = stringResource(R.string.pin))
        },
        trailingIcon = {
            IconButton(onClick = { isPasswordVisible.value = !isPasswordVisible.value },
                modifier = Modifier.size(24.dp)) {
                // When the PIN is visible the button shows the invisibility drawable with the hide
                // description, and the reverse when it is masked. The icon therefore names the
                // action a tap will perform.
                val icon =
                    if (isPasswordVisible.value) R.drawable.invisibility_icon
                    else R.drawable.ic_visibility_on
                val contentDesc =
                    if (isPasswordVisible.value) stringResource(R.string.hidePin)
                    else stringResource(R.string.showPin)
                // The tint follows the same two states, using the invisibility color pair while
                // the PIN is shown and the visibility pair while it is masked, each split for dark
                // and light themes.
                val tint = if (isPasswordVisible.value) {
                    if (isSystemInDarkTheme()) InvisibilityIconColorDark else InvisibilityIconColor
                } else {
                    if (isSystemInDarkTheme()) VisibilityIconColorDark else VisibilityIconColor
                }

                Icon(
                    painter = painterResource(icon),
                    contentDescription = contentDesc,
                    tint = tint,
                )
            }
        },
        isError = errorMessagePin.value.isNotEmpty(),
        visualTransformation = if (isPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = false,
        shape = RoundedCornerShape(20.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            errorTextColor = textColor,
            focusedContainerColor = fieldBgColor,
            unfocusedContainerColor = fieldBgColor,
            errorContainerColor = fieldBgColor,
            cursorColor = textColor,
            focusedBorderColor = textColor,
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = textColor,
            unfocusedLabelColor = textColor
        )
    )
}

/**
 * Fully hoisted PIN field: the caller owns the text, the error and the visibility flag. A tap only
 * asks for !isPasswordVisible through onVisibilityChange. Nothing changes on screen until the
 * caller recomposes with the new flag.
 */
@Composable
fun JackUserPinField(
    userPin: String,
    errorMessage: String?,
    isPasswordVisible: Boolean,
    onValueChange: (String) -> Unit,
    onVisibilityChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val textColor =
        if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint

    val fieldBgColor =
        if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight

    // isError is errorMessage != null, so an empty but non-null message still marks the field as
    // in error.
    OutlinedTextField(
        value = userPin,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp),
        readOnly = false,
        textStyle = TextStyle(
            color = textColor,
            fontSize = customTypography.bodyLarge.fontSize,
            fontFamily = customTypography.bodyLarge.fontFamily,
            textAlign = TextAlign.Center
        ),
        label = {
            Text(text = stringResource(R.string.pin))
        },
        trailingIcon = {
            IconButton(onClick = { onVisibilityChange(!isPasswordVisible) },
                modifier = Modifier.size(24.dp)) {
                Icon(
                    imageVector = if (isPasswordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                    contentDescription = if (isPasswordVisible) "مخفی کردن رمز" else "نمایش رمز",
                    tint = if (isSystemInDarkTheme()) InvisibilityIconColorDark else InvisibilityIconColor
                )
            }
        },
        isError = errorMessage != null,
        visualTransformation = if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = false,
        shape = RoundedCornerShape(20.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            errorTextColor = textColor,
            focusedContainerColor = fieldBgColor,
            unfocusedContainerColor = fieldBgColor,
            errorContainerColor = fieldBgColor,
            cursorColor = textColor,
            focusedBorderColor = textColor,
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = textColor,
            unfocusedLabelColor = textColor
        )
    )
}

/**
 * Combines the hoisted visibility of the overload above with in-place validation. Edits go into
 * userPin, while the error is only reported through onErrorChange and not stored here. The field
 * shows it only after the caller feeds the result back as errorMessage.
 */
@Composable
fun JackUserPinField(
    userPin: MutableState<String>,
    errorMessage: String?,
    onErrorChange: (String?) -> Unit,
    isPasswordVisible: Boolean,
    onVisibilityChange: (Boolean) -> Unit,
    latinAndPersian: LatinAndPersian,
    context: Context,
    modifier: Modifier = Modifier
) {
    val textColor =
        if (isSystemInDarkTheme()) TextColorHintDark else TextColorHint

    val fieldBgColor =
        if (isSystemInDarkTheme()) TirajehFieldsBgDark else TirajehFieldsBgLight

    OutlinedTextField(
        value = userPin.value,
        onValueChange = {
            if (it.length <= 4) {
                // As in the MutableState PinField, input longer than 4 characters is ignored. The
                // stored value is the engToPersian result, and the 4-character test runs on that
                // stored value. It reports null at exactly 4 characters and the pinError text
                // otherwise; for example, "123" reports the error.
                userPin.value =
                    latinAndPersian.engToPersian(it)

                // مدیریت خطا
                onErrorChange(
                    if (userPin.value.length == 4)
                        null
                    else
                        context.getString(R.string.pinError)
                )
            }
        },
        modifier = modifier
            .width(200.dp)
            .height(60.dp),
        readOnly = false,
        textStyle = TextStyle(
            color = textColor,
            fontSize = customTypography.bodyLarge.fontSize,
            fontFamily = customTypography.bodyLarge.fontFamily,
            textAlign = TextAlign.Center
        ),
        label = {
            Text(text = stringResource(R.string.pin))
        },
        trailingIcon = {
            IconButton(onClick = { onVisibilityChange(!isPasswordVisible) },
                modifier = Modifier.size(24.dp)) {
                // The drawable, description and tint all come from the caller's isPasswordVisible,
                // so they stay in step with the masking chosen below.
                val icon =
                    if (isPasswordVisible) R.drawable.invisibility_icon
                    else R.drawable.ic_visibility_on
                val contentDesc =
                    if (isPasswordVisible) stringResource(R.string.hidePin)
                    else stringResource(R.string.showPin)
                val tint = if (isPasswordVisible) {
                    if (isSystemInDarkTheme()) InvisibilityIconColorDark else InvisibilityIconColor
                } else {
                    if (isSystemInDarkTheme()) VisibilityIconColorDark else VisibilityIconColor
                }

                Icon(
                    painter = painterResource(icon),
                    contentDescription = contentDesc,
                    tint = tint,
                )
            }
        },
        isError = errorMessage != null,
        visualTransformation = if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = false,
        shape = RoundedCornerShape(20.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            errorTextColor = textColor,
            focusedContainerColor = fieldBgColor,
            unfocusedContainerColor = fieldBgColor,
            errorContainerColor = fieldBgColor,
            cursorColor = textColor,
            focusedBorderColor = textColor,
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = textColor,
            unfocusedLabelColor = textColor
        )
    )
}
