/*
 * Draws a full-screen background that is blurred and dimmed while a loading flag is set, with a
 * full-screen loading dialog on top. Timeout, cancel or dismissal of the dialog all clear the
 * flag, which closes the dialog and restores the background in the same recomposition.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.ui.tools.dialogs.LoadingDialog
import ir.syvavio.antitheft.app.ui.tools.layout.BackgroundBox

@Composable
fun ZoneActionScreen() {

    // This one flag drives both the background styling and whether the dialog is composed.
    var loading by remember { mutableStateOf(false) }

    // Keyed on loading, so the modifier chain is rebuilt only when the flag flips, not on every
    // recomposition.
    val blurModifier : Modifier = remember(loading) {
        Modifier.fillMaxSize()
            .run {
                if (loading) {
                    // Compose blur only renders on Android 12 (API 31) and later, so older devices
                    // get a darker 0.5 alpha scrim in place of the blur plus the lighter 0.2
                    // scrim.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        this.blur(radius = 30.dp).background(color = Color.Black.copy(alpha = 0.2f))
                    } else {
                        this.background(color = Color.Black.copy(alpha = 0.5f))
                    }
                } else {
                    this
                }
            }
    }

    BackgroundBox(
        modifier = blurModifier
    ) {

    }

    if (loading)
        // Turning off the platform default width lets the dialog content fill the whole screen.
        Dialog(onDismissRequest = { loading = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                LoadingDialog(
                    timerDuration = 60000,
                    dialogText = stringResource(R.string.waitingForResponse),
                    onTimeout = {
                        loading = false
                    },
                    onCancel = {
                        loading = false
                    }
                )
            }
        }

}

@Preview
@Composable
fun ZoneActionScreenPreview() {
    // The preview builds a nav controller and database from the preview context and renders
    // EnableZoneScreen with them and 1.
    val navController : NavController = rememberNavController()
    val context = LocalContext.current
    val database = TirajehDatabase.getDatabase(context)
    EnableZoneScreen(navController, database, 1)
}
