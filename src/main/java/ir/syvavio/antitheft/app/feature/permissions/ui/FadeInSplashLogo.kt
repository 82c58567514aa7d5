/*
 * Fades a splash logo's alpha to fully opaque over 1000 ms. The call suspends until the fade
 * finishes or its coroutine is cancelled.
 */
package ir.syvavio.antitheft.app.feature.permissions.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class FadeInSplashLogo(
    private val logoAlpha: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Uses tween's default easing, so the change slows as alpha nears 1.
        logoAlpha.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 1000)
        )

    }
}
