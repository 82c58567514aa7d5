/*
 * Lists the three jack-screen tabs with their route strings and title resources. ReturnToJackHome
 * navigates to Home's route and pops Settings' route, so renaming either route changes that
 * behaviour.
 */
package ir.syvavio.antitheft.app.ui.navigation.jackScreen

import ir.syvavio.antitheft.app.R

sealed class JackBottomNavItem(val route: String, val titleResId: Int) {

    data object Home : JackBottomNavItem(
        route = "JackScreen",
        titleResId = R.string.mainScreen
    )

    data object Profile : JackBottomNavItem(
        route = "JackSupportScreen",
        titleResId = R.string.suppport
    )

    data object Settings : JackBottomNavItem(
        route = "JackSettingsScreen",
        titleResId = R.string.settings
    )
}
