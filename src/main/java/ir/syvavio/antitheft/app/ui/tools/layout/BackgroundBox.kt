/*
 * Two composable wrappers for screen layout. BackgroundBox fills the available space with a
 * background color picked from the system dark or light setting, and places the caller's content
 * at the top-start corner. LoadingDialogOverlay shows a full-window dialog that hosts
 * LoadingDialog with a timer, sending its cancel and timeout events back to the caller's
 * callbacks.
 */
package ir.syvavio.antitheft.app.ui.tools.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ir.syvavio.antitheft.app.ui.theme.TirajehScreensBgMainDark
import ir.syvavio.antitheft.app.ui.theme.TirajehScreensBgMainLight
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog

/**
 * The caller's modifier is applied before fillMaxSize and background, so padding passed in by the
 * caller puts the background inside that padding.
 */
@Composable
fun BackgroundBox(
    modifier: Modifier = Modifier,
    content: @Composable (BoxScope.() -> Unit)
) {
    // درک مستقیم سیستم (Android)
    val isDarkTheme = isSystemInDarkTheme()

    // انتخاب رنگ بر اساس سیستم
    val backgroundColor = if (isDarkTheme) {
        TirajehScreensBgMainDark
    } else {
        TirajehScreensBgMainLight
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

/**
 * duration is passed on unchanged as the dialog's timer length.
 */
@Composable
fun LoadingDialogOverlay(
    text: String,
    onCancel: () -> Unit,
    autoDismiss: (() -> Unit)? = null,
    duration: Long = 10_000L
) {
    Dialog(
        onDismissRequest = { onCancel() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
    ) {
        Box(modifier = Modifier.fillMaxSize())
        {
            // The cancel button shows only when no autoDismiss callback is given; a timeout then
            // falls back to onCancel, so a timeout without a callback behaves like a cancel.
            LoadingDialog(
                timerDuration = duration,
                dialogText = text,
                showCancelButton = (autoDismiss == null),
                onTimeout = {
                    if (autoDismiss != null) autoDismiss()
                    else onCancel()
                },
                onCancel = { onCancel() }
            )
        }
    }
}
