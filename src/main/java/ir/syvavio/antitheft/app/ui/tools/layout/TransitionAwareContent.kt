/*
 * Shows its content with a one-time enter animation that starts only once the hosting lifecycle
 * first reaches RESUMED. A remembered flag drives AnimatedVisibility. A lifecycle-keyed effect
 * sets that flag, and the flag is never cleared, so the animation does not replay while this stays
 * in composition.
 */
package ir.syvavio.antitheft.app.ui.tools.layout

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState

@Composable
fun TransitionAwareContent(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Only ever flips from false to true, so later lifecycle pauses never hide the content again.
    var isShown by remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()

    // Keyed on the lifecycle state so the check reruns on every state change and the content stays
    // hidden until the first RESUMED.
    LaunchedEffect(lifecycleState) {
        if (!isShown && lifecycleState == Lifecycle.State.RESUMED) {
            isShown = true
        }
    }

    // ✅ انیمیشن ترکیبی خفن و خوشگل (ترکیب fade + slide + scale)
    val enter =
        fadeIn(
            animationSpec = tween(220, easing = FastOutSlowInEasing),
            initialAlpha = 0.0f
        ) + slideInVertically(
            animationSpec = tween(220, easing = FastOutSlowInEasing),
            initialOffsetY = { it / 16 } // کمی پایین‌تر
        ) + scaleIn(
            animationSpec = tween(220, easing = FastOutSlowInEasing),
            initialScale = 0.97f // ظریف زوم
        )

    // While visible is false the content is not composed, so its own effects only start after the
    // lifecycle reaches RESUMED.
    AnimatedVisibility(
        visible = isShown,
        modifier = modifier,
        enter = enter
    ) {
        content()
    }
}
