/*
 * Builds a Density scaled by screen width so dp sizes keep their proportions across screens, with
 * font scale pinned to 1.
 */
package ir.syvavio.antitheft.app.ui.tools.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

object AppDensityManager {

    // Scales the system density by the screen width relative to a 411dp reference width.
    @Composable
    fun density(): Density {
        val systemDensity = LocalDensity.current
        val configuration = LocalConfiguration.current

        val baseWidthDp = 411f
        // A 360dp-wide screen gives 360/411 ≈ 0.876; the clamp keeps very narrow or wide screens
        // between 0.7 and 2.5.
        val scale = (configuration.screenWidthDp / baseWidthDp).coerceIn(0.7f, 2.5f)

        return remember(systemDensity, scale) {
            Density(
                density = systemDensity.density * scale,
                fontScale = 1f
            )
        }
    }
}
