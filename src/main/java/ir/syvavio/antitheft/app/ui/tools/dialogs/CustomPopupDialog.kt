/*
 * Shows a modal confirm/cancel dialog while a caller-owned MutableState<Boolean> is true, and
 * hides it by writing false back to that state. CustomPopupDialog turns the caller's callbacks
 * into remembered wrappers that also close the dialog, then lays it out under a fixed Density.
 * DialogContent places a weighted content column above DialogButtonRow, which draws one
 * DialogButton for each enabled action. The caller can still set the state itself to open or close
 * the dialog at any time.
 */
package ir.syvavio.antitheft.app.ui.tools.dialogs

import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.AddDevBtnBgColor
import ir.syvavio.antitheft.app.ui.theme.AddDevBtnBgColorDark
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColorDark
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/**
 * Replaces LocalDensity inside the dialog, so dp sizes convert to pixels by the same factor on
 * every device, and the font scale of 1 keeps sp text from following the user's font-size setting.
 */
private val FIXED_DENSITY = Density(2.625f, 1f)

/**
 * Custom popup dialog whose height is limited to 90% of the window height.
 * The content area can optionally be made scrollable.
 *
 * @param isVisible Whether the dialog is shown or hidden.
 * @param onSubmit Callback invoked on the confirm button.
 * @param onCancel Callback invoked on user dismiss, like outside touch or cancel button.
 * @param cancelFromOutside if false, the dialog is not dismissed by outside touch or back press.
 */
@Composable
fun CustomPopupDialog(
    isVisible: MutableState<Boolean>,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    confirmText: String = stringResource(id = R.string.confirm),
    cancelText: String = stringResource(id = R.string.cancel),
    showConfirmButton: Boolean = true,
    showCancelButton: Boolean = true,
    cancelFromOutside: Boolean = false,
    shouldDismissOnConfirm: Boolean = true,
    enableScroll: Boolean = true
) {
    val isDarkTheme = isSystemInDarkTheme()
    val dialogColors = rememberDialogColors(isDarkTheme)

    val internalOnDismiss = rememberDismissCallback(isVisible, onCancel)
    val internalOnConfirm = rememberConfirmCallback(isVisible, onSubmit, shouldDismissOnConfirm)

    // Dialog only calls onDismissRequest on back press or outside touch, and both are turned off
    // in DialogProperties when cancelFromOutside is false, so this check adds a second guard
    // before dismissing.
    val outsideTouchCallback = remember(cancelFromOutside, internalOnDismiss) {
        {
            if (cancelFromOutside) {
                internalOnDismiss()
            }
        }
    }

    // When the state is false, nothing is composed, so the Dialog window is removed and the
    // content's remembered state, such as its scroll position, is lost.
    if (isVisible.value) {
        CompositionLocalProvider(LocalDensity provides FIXED_DENSITY) {
            // Read under FIXED_DENSITY, as the dialog is laid out, so the limit is 90% of the window.
            val maxDialogHeight = rememberMaxDialogHeight()
            Dialog(
                onDismissRequest = outsideTouchCallback,
                properties = DialogProperties(
                    dismissOnBackPress = cancelFromOutside,
                    dismissOnClickOutside = cancelFromOutside
                )
            ) {
                DialogContent(
                    colors = dialogColors,
                    maxHeight = maxDialogHeight,
                    showConfirmButton = showConfirmButton,
                    showCancelButton = showCancelButton,
                    confirmText = confirmText,
                    cancelText = cancelText,
                    onConfirm = internalOnConfirm,
                    onCancel = internalOnDismiss,
                    content = content,
                    enableScroll = enableScroll
                )
            }
        }
    }
}

@Composable
private fun rememberDialogColors(isDarkTheme: Boolean) = remember(isDarkTheme) {
    // Each role picks its light or dark theme color. Because the value is keyed on isDarkTheme, it
    // is rebuilt only when the system theme flips.
    DialogColors(
        background = if (isDarkTheme) AddDevBgDark else AddDevBg,
        border = if (isDarkTheme) SplashBgColorDark else SplashBgColor,
        confirmButton = if (isDarkTheme) AddDevBtnBgColorDark else AddDevBtnBgColor,
        cancelButton = if (isDarkTheme) InvisibilityIconColorDark else InvisibilityIconColor,
        text = if (isDarkTheme) TextColor2Dark else TextColor2
    )
}

@Composable
private fun rememberMaxDialogHeight(): Dp {
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    // Converts the window's pixel height to dp with whatever density is current, then takes 90%.
    // For example, a 2400 px tall window under the fixed density gives 2400 / 2.625 ≈ 914.3 dp,
    // and 0.9 of that is about 822.9 dp.
    return remember(windowInfo, density) {
        with(density) { windowInfo.containerSize.height.toDp() * 0.9f }
    }
}

@Composable
private fun rememberDismissCallback(
    isDialogVisible: MutableState<Boolean>,
    onDismiss: () -> Unit
) = remember(isDialogVisible, onDismiss) {
    {
        // The caller's onCancel runs before the state goes false, so it still sees the dialog as
        // visible. The cancel button and outside or back dismissal both use this same path.
        onDismiss()
        isDialogVisible.value = false
    }
}

@Composable
private fun rememberConfirmCallback(
    isDialogVisible: MutableState<Boolean>,
    onConfirm: () -> Unit,
    shouldDismissOnConfirm: Boolean
) = remember(isDialogVisible, onConfirm, shouldDismissOnConfirm) {
    {
        // When shouldDismissOnConfirm is false, the dialog stays open after onSubmit, and the
        // caller must set the state to false itself, for example after validating input.
        onConfirm()
        if (shouldDismissOnConfirm) {
            isDialogVisible.value = false
        }
    }
}

@Composable
private fun DialogContent(
    colors: DialogColors,
    maxHeight: Dp,
    showConfirmButton: Boolean,
    showCancelButton: Boolean,
    confirmText: String,
    cancelText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    enableScroll: Boolean
) {
    val shape = RoundedCornerShape(24.dp)
    
    // The 16dp outer padding is applied before heightIn, so the cap limits the bordered box
    // itself, and the margin lies outside that limit.
    Surface(
        modifier = Modifier
            .padding(16.dp)
            .wrapContentHeight()
            .heightIn(max = maxHeight)
            .border(
                width = 3.dp,
                color = colors.border,
                shape = RoundedCornerShape(24.dp)
            ),
        shape = shape,
        color = colors.background
    ) {
        // The fillMaxWidth Column makes the dialog take the width the Dialog window allows, rather
        // than shrinking to fit its content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // Content area, scrollable when enabled
            val scrollModifier = Modifier.weight(1f, false).then(
                if (enableScroll) {
                    // Weighted children are measured after unweighted ones, so the buttons claim
                    // their height first and the content gets what is left under maxHeight. With
                    // fill set to false, short content takes only the height it needs. If
                    // scrolling is off, taller content is limited to that leftover space.
                    Modifier.verticalScroll(rememberScrollState())
                } else {
                    Modifier
                }
            )

            Column(modifier = scrollModifier) {
                content()
            }

            // Action buttons
            if (showConfirmButton || showCancelButton) {
                // The spacer and button row are left out entirely when both buttons are hidden, so
                // the content can use the full height.
                Spacer(modifier = Modifier.height(16.dp))
                DialogButtonRow(
                    showConfirmButton = showConfirmButton,
                    showCancelButton = showCancelButton,
                    confirmText = confirmText,
                    cancelText = cancelText,
                    colors = colors,
                    onConfirm = onConfirm,
                    onCancel = onCancel
                )
            }
        }
    }
}

@Composable
private fun DialogButtonRow(
    showConfirmButton: Boolean,
    showCancelButton: Boolean,
    confirmText: String,
    cancelText: String,
    colors: DialogColors,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // Each shown button has weight 1f. With both buttons, they split the width equally around the
    // 8dp gap, and a single button spans the whole row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (showConfirmButton) {
            DialogButton(
                text = confirmText,
                backgroundColor = colors.confirmButton,
                textColor = colors.text,
                onClick = onConfirm,
                modifier = Modifier.weight(1f)
            )
        }

        if (showCancelButton) {
            DialogButton(
                text = cancelText,
                backgroundColor = colors.cancelButton,
                textColor = colors.text,
                onClick = onCancel,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun DialogButton(
    text: String,
    backgroundColor: androidx.compose.ui.graphics.Color,
    textColor: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the container color is overridden, so the disabled and content colors come from
    // ButtonDefaults, and the label color is set directly on the Text.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(48.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor
        )
    ) {
        Text(text = text, color = textColor)
    }
}
