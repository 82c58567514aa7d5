/*
 * Exposes whether the soft keyboard is showing as Compose state. The state is refreshed on every
 * global layout of the hosting view, using that view's root window insets.
 */
package ir.syvavio.antitheft.app.ui.tools

import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

@Composable
fun rememberImeState(): State<Boolean> {
    // Starts as false and stays false until the first layout pass after composition reports
    // insets.
    val imeState = remember { mutableStateOf(false) }

    val view = LocalView.current
    // Keyed on the view, so the listener moves to a new view if it changes. onDispose removes the
    // listener so the observer stops holding it once the composable leaves.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val insets = ViewCompat.getRootWindowInsets(view)
            // A null insets value counts as keyboard hidden; only an explicit true maps to visible.
            imeState.value = insets?.isVisible(WindowInsetsCompat.Type.ime()) == true
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)

        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    return imeState
}
