package ir.syvavio.antitheft.app.ui.navigation.deviceInfo

import ir.syvavio.antitheft.app.ui.navigation.jackScreen.JackNavGraph
import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.device.ui.AddEditDeviceScreen
import ir.syvavio.antitheft.app.feature.device.ui.DeviceListScreen
import ir.syvavio.antitheft.app.feature.permissions.ui.PermissionCheckScreen
import ir.syvavio.antitheft.app.ui.navigation.NavTransitions
import ir.syvavio.antitheft.app.ui.navigation.deviceInfo.children_navigation.DeviceNavGraph

/**
 * The app's top-level graph: the permission check, then the device list and each device's screens.
 */
@Composable
fun AppNavGraph(
    navController: NavHostController,
    context: Context,
    database: TirajehDatabase,
    startDestination: String,
    targetTab: String?
) {
    // sizeTransform returns null, so a size change between destinations snaps into place instead
    // of animating.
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
        composable("permissions") {
            PermissionCheckScreen(navController = navController)
        }
        composable("deviceList") {
            DeviceListScreen(navController = navController, tirajehDatabase = database)
        }
        // Same screen as editDevice, but with no device id.
        composable("addDevice") {
            AddEditDeviceScreen(navController, context, database, null)
        }
        composable(
            "editDevice/{deviceId}",
            arguments = listOf(navArgument("deviceId") { type = NavType.IntType })
        ) { entry ->
            AddEditDeviceScreen(navController, context, database, entry.arguments?.getInt("deviceId"))
        }
        // The IntType argument only matches an integer path segment. The !! throws if the entry
        // has no arguments.
        composable(
            "deviceDetails/{deviceId}",
            arguments = listOf(navArgument("deviceId") { type = NavType.IntType })
        ) { entry ->
            val deviceId = entry.arguments!!.getInt("deviceId")
            // A notification's tab applies to the device it opened the app on.
            DeviceNavGraph(deviceId, context, database, navController, targetTab.takeIf { startDestination == "deviceDetails/$deviceId" })
        }
        // Like deviceDetails, this route needs an integer deviceId. It gets no target tab.
        composable(
            "jackScreen/{deviceId}",
            arguments = listOf(navArgument("deviceId") { type = NavType.IntType })
        ) { entry ->
            JackNavGraph(entry.arguments!!.getInt("deviceId"), context, database, navController)
        }
    }
}
