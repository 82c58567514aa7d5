package ir.syvavio.antitheft.app.ui.navigation.deviceInfo.children_navigation

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.alarm.ui.AlarmSettingsScreen
import ir.syvavio.antitheft.app.feature.bluetooth.ui.BluetoothScreen
import ir.syvavio.antitheft.app.feature.bluetooth.ui.BluetoothSelectScreen
import ir.syvavio.antitheft.app.feature.contact.ui.ContactsSettingsScreen
import ir.syvavio.antitheft.app.feature.contact.ui.EnableContactScreen
import ir.syvavio.antitheft.app.feature.device.ui.AdvancedSettingsScreen
import ir.syvavio.antitheft.app.feature.device.ui.MainDetailsScreen
import ir.syvavio.antitheft.app.feature.device.ui.RelaysDetailsScreen
import ir.syvavio.antitheft.app.feature.device.ui.SettingsScreen
import ir.syvavio.antitheft.app.feature.logs.ui.DeviceLogsScreen
import ir.syvavio.antitheft.app.feature.relay.ui.RelaysModeScreen
import ir.syvavio.antitheft.app.feature.timer.ui.TimerSettingsScreen
import ir.syvavio.antitheft.app.feature.zone.ui.EnableZoneScreen
import ir.syvavio.antitheft.app.feature.zone.ui.WirelessZonesSettingsScreen
import ir.syvavio.antitheft.app.feature.zone.ui.ZonesListScreen
import ir.syvavio.antitheft.app.feature.remote.ui.RemotesSettingsScreen
import ir.syvavio.antitheft.app.feature.support.ui.SupportScreen
import ir.syvavio.antitheft.app.tools.bluetooth.BluetoothConnectionManager
import ir.syvavio.antitheft.app.ui.navigation.NavTransitions
import ir.syvavio.antitheft.app.ui.navigation.jackScreen.BottomTab
import ir.syvavio.antitheft.app.ui.navigation.jackScreen.FullyCustomBottomNavigation
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel

/** The tabs in the order the transitions slide through them. */
private val deviceTabs = listOf(
    BottomTab(BottomNavItem.Home.route, BottomNavItem.Home.titleResId, R.drawable.ic_home),
    BottomTab(BottomNavItem.Settings.route, BottomNavItem.Settings.titleResId, R.drawable.ic_settings),
    BottomTab(BottomNavItem.SettingsAdvanced.route, BottomNavItem.SettingsAdvanced.titleResId, R.drawable.ic_advanced_settings),
    BottomTab(BottomNavItem.Bluetooth.route, BottomNavItem.Bluetooth.titleResId, R.drawable.ic_bluetooth),
    BottomTab(BottomNavItem.Profile.route, BottomNavItem.Profile.titleResId, R.drawable.ic_support)
)

/**
 * An anti-theft device's screens: the tabs of [BottomNavItem] under one bottom bar, and the screens
 * they open. [initialTab] names the tab to open first (as a notification may).
 */
@Composable
fun DeviceNavGraph(
    deviceId: Int,
    context: Context,
    tirajehDatabase: TirajehDatabase,
    parentNavController: NavController,
    initialTab: String? = null
) {
    // This controller holds only the routes below; parentNavController is separate and is handed
    // to MainDetailsScreen alone.
    val navController = rememberNavController()
    // The factory runs only when this owner has no BluetoothConnectionViewModel stored yet. The
    // Home, Bluetooth and selection screens therefore share one instance and its manager.
    val bluetoothViewModel: BluetoothConnectionViewModel = viewModel {
        BluetoothConnectionViewModel(BluetoothConnectionManager(context))
    }
    // Keyed on initialTab, so the start route is recomputed only when the requested tab changes.
    // Null, and any name other than these four, opens Home.
    val startDestination = remember(initialTab) {
        when (initialTab) {
            "Bluetooth" -> BottomNavItem.Bluetooth.route
            "Profile" -> BottomNavItem.Profile.route
            "Settings" -> BottomNavItem.Settings.route
            "SettingsAdvanced" -> BottomNavItem.SettingsAdvanced.route
            else -> BottomNavItem.Home.route
        }
    }

    // The bar comes after the NavHost in the same Box, so it is drawn over the screens, not laid
    // out below them.
    Box(modifier = Modifier.fillMaxSize()) {
        // sizeTransform returning null turns off size animation between destinations; only the
        // four slide transitions apply.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.fillMaxSize(),
            enterTransition = NavTransitions.enter,
            exitTransition = NavTransitions.exit,
            popEnterTransition = NavTransitions.popEnter,
            popExitTransition = NavTransitions.popExit,
            sizeTransform = { null }
        ) {
            // Every screen here gets the deviceId this graph was built with, not a value read from
            // the route.
            composable(BottomNavItem.Home.route) {
                MainDetailsScreen(deviceId, navController, parentNavController, context, tirajehDatabase, bluetoothViewModel)
            }
            composable(BottomNavItem.Settings.route) {
                SettingsScreen(navController, tirajehDatabase, deviceId)
            }
            composable(BottomNavItem.SettingsAdvanced.route) {
                AdvancedSettingsScreen(navController, tirajehDatabase, deviceId)
            }
            composable(BottomNavItem.Bluetooth.route) {
                BluetoothScreen(deviceId, navController, tirajehDatabase, bluetoothViewModel)
            }
            // This shows the same screen as the Bluetooth tab. The {deviceId} path argument is
            // never read; the outer deviceId is passed instead.
            composable("bluetoothScreen/{deviceId}") {
                BluetoothScreen(deviceId, navController, tirajehDatabase, bluetoothViewModel)
            }
            composable("bluetoothSelectScreen/{deviceId}") {
                BluetoothSelectScreen(deviceId, navController, context, tirajehDatabase, bluetoothViewModel)
            }
            composable(BottomNavItem.Profile.route) {
                SupportScreen(deviceId, tirajehDatabase, navController)
            }
            composable("alarmSettings/{deviceId}") {
                AlarmSettingsScreen(navController, context, tirajehDatabase, deviceId)
            }
            composable("relaysModeScreen/{deviceId}") {
                RelaysModeScreen(navController, tirajehDatabase, deviceId)
            }
            composable("zonesList/{deviceId}") {
                ZonesListScreen(navController, tirajehDatabase, deviceId)
            }
            composable("enableZone/{deviceId}") {
                EnableZoneScreen(navController, tirajehDatabase, deviceId)
            }
            composable("wirelessZonesSelectionSettings/{deviceId}") {
                WirelessZonesSettingsScreen(tirajehDatabase, deviceId)
            }
            // zoneAction gets neither deviceId nor navController; its content takes nothing from
            // this graph.
            composable("zoneAction/{deviceId}", content = ComposableSingletonsNavGraph.zoneActionContent)
            composable("timerSettingsScreen/{deviceId}") {
                TimerSettingsScreen(tirajehDatabase, deviceId)
            }
            composable("remoteSettingsScreen/{deviceId}") {
                RemotesSettingsScreen(deviceId, tirajehDatabase)
            }
            composable("contactSettingsScreen/{deviceId}") {
                ContactsSettingsScreen(navController, tirajehDatabase, deviceId)
            }
            composable("enableContact/{deviceId}") {
                EnableContactScreen(tirajehDatabase, deviceId)
            }
            composable("deviceLogs/{deviceId}") {
                DeviceLogsScreen(deviceId, tirajehDatabase)
            }
            composable("relaysDetails/{deviceId}") {
                RelaysDetailsScreen(deviceId, navController, context, tirajehDatabase)
            }
        }
        // deviceTabs replaces the Jack default tabs, and settingsAccessAllowed keeps its default
        // of true. The 16 dp bottom padding lifts the bar off the screen edge.
        FullyCustomBottomNavigation(
            jackNavController = navController,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            tabs = deviceTabs
        )
    }
}
