/*
 * Holds one shared composable lambda that shows ZoneActionScreen as a navigation destination's
 * content; it ignores the back stack entry, so no route arguments reach the screen.
 */
package ir.syvavio.antitheft.app.ui.navigation.deviceInfo.children_navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ir.syvavio.antitheft.app.feature.zone.ui.ZoneActionScreen

internal object ComposableSingletonsNavGraph {
    internal val zoneActionContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ZoneActionScreen()
    }
}
