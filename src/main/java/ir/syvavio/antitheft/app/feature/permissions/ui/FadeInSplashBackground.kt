/*
 * Fades a splash background's alpha toward 0.6 over 1500 ms, and returns only once the fade has
 * finished.
 */
package ir.syvavio.antitheft.app.feature.permissions.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class FadeInSplashBackground(
    private val bgAlpha: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The fade starts from whatever value the Animatable holds. Calling animateTo on it again
        // cancels this fade.
        bgAlpha.animateTo(
            targetValue = 0.6f,
            animationSpec = tween(durationMillis = 1500)
        )

    }
}
