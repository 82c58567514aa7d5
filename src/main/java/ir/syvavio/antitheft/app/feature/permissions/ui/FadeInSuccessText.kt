/*
 * Waits 300 ms, then fades success text alpha to 1 over 500 ms. The text reaches full opacity
 * about 800 ms after invocation.
 */
package ir.syvavio.antitheft.app.feature.permissions.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class FadeInSuccessText(
    private val textAlpha: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Alpha keeps its current value for these 300 ms, because the animation starts only after
        // the delay.
        delay(300)
        textAlpha.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 500)
        )

    }
}
