/*
 * Scales a success check mark to 1 with the same bouncy, low-stiffness spring as the splash logo,
 * and returns only once it settles.
 */
package ir.syvavio.antitheft.app.feature.permissions.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope

internal class ScaleUpSuccessCheck(
    private val checkScale: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Started from below 1, the spring overshoots past 1 before it comes to rest, so the check
        // pops in.
        checkScale.animateTo(
            targetValue = 1f,
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessLow
            )
        )

    }
}
