/*
 * Scales a splash logo to 1 with a bouncy, low-stiffness spring. It suspends until the spring
 * settles, not for a fixed time.
 */
package ir.syvavio.antitheft.app.feature.permissions.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope

internal class ScaleUpSplashLogo(
    private val logoScale: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Medium-bouncy damping lets the scale overshoot past 1 and oscillate before it settles.
        // Low stiffness slows that motion.
        logoScale.animateTo(
            targetValue = 1f,
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessLow
            )
        )

    }
}
