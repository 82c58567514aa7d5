/*
 * Waits 600 ms, then fades splash text alpha to 1 over 800 ms. The text is fully shown about 1400
 * ms after invocation.
 */
package ir.syvavio.antitheft.app.feature.permissions.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class FadeInSplashText(
    private val textAlpha: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The delay can be cancelled. Cancelling the caller's coroutine during it skips the fade
        // and leaves alpha unchanged.
        delay(600)
        textAlpha.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 800)
        )

    }
}
