/*
 * Subscribes the device to broadcast push topics, keeps the per-device-type topic subscriptions
 * and analytics user properties in step with the stored device types, and picks the navigation
 * start route from the launch intent. The effect starts once and collects the device-type flow for
 * as long as the composable stays composed, so each emission re-derives both flags. The chosen
 * route and tab go to AppNavGraph inside a full-screen surface whose colour follows the dark-theme
 * flag.
 */
package ir.syvavio.antitheft.app

import android.content.Intent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import ir.syvavio.antitheft.app.core.model.enums.DeviceType
import ir.syvavio.antitheft.app.database.TirajehDatabase
import ir.syvavio.antitheft.app.ui.navigation.deviceInfo.AppNavGraph
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark

@Composable
fun AppRoot(tirajehDatabase: TirajehDatabase, intent: Intent) {
    val navController = rememberNavController()
    val context = LocalContext.current
    val darkThemeActualState = isSystemInDarkTheme()

    LaunchedEffect(Unit) {

        // Subscribe to topics
        FirebaseMessaging.getInstance().subscribeToTopic("all_users")
        FirebaseMessaging.getInstance().subscribeToTopic("android_users")

        val deviceTypeFlow =
            tirajehDatabase.deviceSpecificDataDao().getAllDeviceTypes()

        // collect suspends for the life of the effect; every new list re-syncs both topics, so
        // removing the last device of a type unsubscribes its topic on that emission.
        deviceTypeFlow.collect { types ->

            // Subscribe to push topics per device type
            val hasAntiTheft = types.contains(DeviceType.ANTI_THEFT.value)
            val hasJack = types.contains(DeviceType.JACK.value)
            val messaging = FirebaseMessaging.getInstance()
            val analytics = FirebaseAnalytics.getInstance(context)

            if (hasAntiTheft) {
                messaging.subscribeToTopic("device_anti_theft")
            } else {
                messaging.unsubscribeFromTopic("device_anti_theft")
            }

            if (hasJack) {
                messaging.subscribeToTopic("device_jack")
            } else {
                messaging.unsubscribeFromTopic("device_jack")
            }

            // User properties
            analytics.setUserProperty("has_anti_theft", hasAntiTheft.toString())
            analytics.setUserProperty("has_jack", hasJack.toString())
        }
    }

    // Recomputed only when a different Intent instance arrives. Example: navigateTo
    // "deviceDetails" with deviceId 7 gives "deviceDetails/7" plus targetTab; a missing deviceId
    // reads as -1 and falls back to "permissions" with no tab.
    val (initialStartDestination, targetTab) = remember(intent) {
        val destination = intent.getStringExtra("navigateTo")
        val deviceId = intent.getIntExtra("deviceId", -1)
        val tab = intent.getStringExtra("targetTab")

        when {
            destination == "deviceDetails" && deviceId != -1 -> {
                val route = "deviceDetails/${deviceId}"
                route to tab
            }
            else -> "permissions" to null
        }
    }

    val backgroundColor = if (darkThemeActualState)
        AddDevBgDark
    else
        AddDevBg

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = backgroundColor
    ) {
        // startDestination and targetTab come only from the remembered intent pair above.
        AppNavGraph(
            navController = navController,
            context = context,
            database = tirajehDatabase,
            startDestination = initialStartDestination,
            targetTab = targetTab
        )
    }
}
