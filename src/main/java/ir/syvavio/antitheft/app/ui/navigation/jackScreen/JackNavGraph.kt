/*
 * Hosts the nested navigation for one jack device: a NavHost with Home, Settings, Profile
 * (support) and Bluetooth-selection destinations, with a custom bottom bar overlaid on top. The
 * device's stored properties JSON is parsed to decide whether Settings is reachable, and that
 * single flag drives the start route, the Settings destination guard and the bottom bar. One
 * Bluetooth view model is created here and handed to every destination that needs a connection, so
 * those screens share the same connection state.
 */
package ir.syvavio.antitheft.app.ui.navigation.jackScreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.feature.jack.ui.JackBluetoothSelectScreen
import ir.syvavio.antitheft.app.feature.jack.ui.JackScreen
import ir.syvavio.antitheft.app.feature.jack.ui.JackSettingsScreen
import ir.syvavio.antitheft.app.feature.support.ui.SupportScreen
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.tools.bluetooth.BluetoothConnectionManager
import ir.syvavio.antitheft.app.ui.navigation.NavTransitions
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.rememberDeviceSpecificViewModel

/**
 * initialTab picks the first destination and is only honoured for "Settings" when settings access
 * is allowed; any other or null value opens Home.
 */
@Composable
fun JackNavGraph(
    deviceId: Int,
    context: Context,
    tirajehDatabase: TirajehDatabase,
    parentNavController: NavController,
    initialTab: String? = null
) {
    // This controller belongs to the nested graph; parentNavController is passed down separately
    // so screens can also leave this graph.
    val navController = rememberNavController()
    
    // Initialize Bluetooth connection manager and view model
    val bluetoothConnectionManager = remember {
        // remember keeps one manager for as long as this composable stays in composition, instead
        // of building a new one on each recomposition.
        BluetoothConnectionManager(context)
    }
    val jackBluetoothViewModel = remember {
        // This same instance goes to Home, Settings and the Bluetooth selection screen.
        BluetoothConnectionViewModel(bluetoothConnectionManager)
    }
    
    // Get device properties to determine settings access
    val deviceSpecificViewModel = rememberDeviceSpecificViewModel(tirajehDatabase)
    // Until the flow emits, deviceProperties is null, so the first composition treats settings as
    // disabled.
    val deviceProperties by deviceSpecificViewModel.getPropertiesWithId(deviceId).collectAsStateWithLifecycle(initialValue = null)
    val gson = remember {
        GsonBuilder().serializeNulls().create()
    }
    // Re-parsed only when the raw properties string changes; a null string is parsed as "{}", and
    // malformed JSON yields null through runCatching instead of throwing.
    val deviceData: DeviceProperties? = remember(deviceProperties) {
        runCatching { gson.fromJson(deviceProperties ?: "{}", DeviceProperties::class.java) }.getOrNull()
    }
    // Whitespace and then leading zeros are stripped, so " 001 " becomes "1"; "10" stays "10", and
    // "0" becomes an empty string.
    val userNumber = deviceData?.userNumber?.trim()?.trimStart('0')
    // True only for a normalised value of exactly "1"; a missing userNumber or unparsed data gives
    // false.
    val settingsEnabled = userNumber == "1"
    
    // Determine the initial route based on the parameter
    val startDestination = when (initialTab) {
        "Settings" -> if (settingsEnabled) JackBottomNavItem.Settings.route else JackBottomNavItem.Home.route
        "Profile" -> JackBottomNavItem.Profile.route
        else -> JackBottomNavItem.Home.route
    }

    // The bottom bar is drawn after the NavHost inside this Box, so it overlays the screens at the
    // bottom centre and gets the same settings flag.
    Box(modifier = Modifier.fillMaxSize().background(Color.Transparent)) {
        // Returning null from sizeTransform turns off size animation between destinations.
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
            composable(JackBottomNavItem.Home.route) {
                JackScreen(
                    deviceId = deviceId,
                    navController = navController,
                    parentNavController = parentNavController,
                    context = context,
                    tirajehDatabase = tirajehDatabase,
                    bluetoothVM = jackBluetoothViewModel // Pass the BluetoothConnectionViewModel
                )
            }
            // The route stays registered even without access, so the guard below covers direct
            // navigation to it.
            composable(JackBottomNavItem.Settings.route) {
                // Without access this destination shows no settings UI and only launches an
                // effect.
                if (settingsEnabled) {
                    JackSettingsScreen(
                        deviceId = deviceId,
                        navController = navController,
                        tirajehDatabase = tirajehDatabase,
                        bluetoothVM = jackBluetoothViewModel
                    )
                } else {
                    // Settings access not allowed
                    LaunchedEffect(Unit, ReturnToJackHome(navController))
                }
            }
            // This destination has no access check, unlike Settings.
            composable(JackBottomNavItem.Profile.route) {
                // Support Screen - always accessible
                SupportScreen(
                    deviceId = deviceId,
                    tirajehDatabase = tirajehDatabase,
                    navController = navController
                )
            }
            // Route for Jack Bluetooth device selection screen
            composable("jackBluetoothSelectScreen/{deviceId}", arguments = listOf(
                navArgument("deviceId"){
                    // Declared as an Int so getInt below can read it from the route arguments.
                    type = NavType.IntType
                }
            )) {
                val routeDeviceId = it.arguments?.getInt("deviceId")
                // When arguments are missing, nothing is shown. The screen gets the id from the
                // route, not the graph's deviceId parameter.
                if(routeDeviceId!=null){
                    JackBluetoothSelectScreen(
                        navController = navController,
                        deviceId = routeDeviceId,
                        context = context,
                        tirajehDatabase = tirajehDatabase,
                        bluetoothVM = jackBluetoothViewModel
                    )
                }
            }
        }
        
        // Fully custom bottom navigation positioned outside NavHost
        FullyCustomBottomNavigation(
            jackNavController = navController,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp),
            settingsAccessAllowed = settingsEnabled
        )
    }
}
