/*
 * Defines the fixed set of device-info tabs, each pairing a navigation route string with the
 * string resource used as its title; because the class is sealed, code can match every tab
 * exhaustively.
 */
package ir.syvavio.antitheft.app.ui.navigation.deviceInfo.children_navigation

import ir.syvavio.antitheft.app.R

sealed class BottomNavItem(val route: String, val titleResId: Int) {

    data object Home : BottomNavItem(
        route = "MainDetailsScreen",
        titleResId = R.string.mainScreen
    )

    data object Bluetooth : BottomNavItem(
        route = "BluetoothScreen",
        titleResId = R.string.bluetooth
    )

    /**
     * Named Profile, but its route is SupportScreen and its title is the support string, so code
     * that matches by route sees it as the support tab.
     */
    data object Profile : BottomNavItem(
        route = "SupportScreen",
        titleResId = R.string.suppport
    )

    data object Settings : BottomNavItem(
        route = "SettingsScreen",
        titleResId = R.string.settings
    )

    data object SettingsAdvanced : BottomNavItem(
        route = "AdvanceSettingsScreen",
        titleResId = R.string.settingsAdvanced
    )
}
