package ir.syvavio.antitheft.app.ui.navigation.jackScreen

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

// Returns to the home tab, dropping the settings screen from the back stack.
internal class ReturnToJackHome(
    private val localNavController: NavHostController
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is not used. All work goes through the nav controller, which must be
     * called on the main thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Popping Settings inclusively removes it, and launchSingleTop avoids stacking a second
        // Home on top of an existing one.
        localNavController.navigate(JackBottomNavItem.Home.route) {
            popUpTo(JackBottomNavItem.Settings.route) { inclusive = true }
            launchSingleTop = true
        }
    }
}
