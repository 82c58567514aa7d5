/*
 * Shows a pill-shaped breadcrumb bar naming the screen now on top of a navigation back stack. The
 * private lookup maps the top destination's route to a Persian label plus a flag.
 * AnimatedBreadcrumb turns that pair into a bordered row and adds a tinted icon only when the flag
 * is true. The border, icon and text colours switch with the system dark theme.
 */
package ir.syvavio.antitheft.app.ui.tools

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.navigation.deviceInfo.children_navigation.BottomNavItem
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TirajehFieldsBgLight
import ir.syvavio.antitheft.app.ui.theme.TirajehScreensBgMainDark

// Returns the breadcrumb title for the current route and whether it is a nested (child) screen
@Composable
private fun getBreadcrumb(navController: NavController): Pair<String, Boolean> {
    // The navigation library reports the destination's declared pattern here, not the filled-in
    // path. That is why screens with arguments are matched by their literal "{deviceId}" template
    // below. If there is no back stack entry or no destination, route is null.
    val route = navController.currentBackStackEntry?.destination?.route

    // Matching is exact string equality. Any route not listed, including null, falls to the else
    // branch, which gives the fallback label with the flag false, so no icon is drawn.
    return when (route) {

        // Bottom Navigation Routes
        BottomNavItem.Home.route -> "خانه" to false
        // All bottom-tab roots return false, so they show text only.
        BottomNavItem.Settings.route -> "تنظیمات" to false
        BottomNavItem.SettingsAdvanced.route -> "تنظیمات پیشرفته" to false
        BottomNavItem.Bluetooth.route -> "بلوتوث" to false
        BottomNavItem.Profile.route -> "پشتیبانی" to false

        // Nested screen routes
        "zonesList/{deviceId}" -> "تنظیمات / لیست زون‌ها" to true
        "enableZone/{deviceId}" -> "تنظیمات / زون‌ها / فعال‌سازی زون" to true
        "wirelessZonesSelectionSettings/{deviceId}" -> "تنظیمات / زون‌های بی‌سیم" to true
        "contactSettingsScreen/{deviceId}" -> "تنظیمات / تنظیمات تماس" to true
        "enableContact/{deviceId}" -> "تنظیمات / تماس / فعال‌سازی تماس" to true
        "alarmSettings/{deviceId}" -> "تنظیمات / تنظیمات آلارم" to true
        "relaysModeScreen/{deviceId}" -> "تنظیمات پیشرفته / تنظیمات رله" to true
        "timerSettingsScreen/{deviceId}" -> "تنظیمات پیشرفته / تنظیمات تایمر" to true
        "remoteSettingsScreen/{deviceId}" -> "تنظیمات پیشرفته / تنظیمات ریموت" to true
        "bluetoothSettingsScreen/{deviceId}" -> "بلوتوث / تنظیمات بلوتوث" to true
        "bluetoothSelectScreen/{deviceId}" -> "بلوتوث / انتخاب دستگاه" to true

        // Home tab child routes
        "deviceLogs/{deviceId}" -> "خانه / لاگ‌های دستگاه" to true
        "relaysDetails/{deviceId}" -> "خانه / جزئیات رله‌ها" to true

        else -> "نامشخص" to false
    }
}

/**
 * Reads the label once per composition through getBreadcrumb and draws it inside two nested boxes.
 * The outer box sizes the bar and the inner box draws the pill.
 */
@Composable
fun AnimatedBreadcrumb(navController: NavController) {
    // The second value is true for every nested route in the lookup, including Settings and
    // Bluetooth children, not only the Home children.
    val (breadcrumbText, isFromHomeTab) = getBreadcrumb(navController)

    // Fixes the bar at 72dp tall and centres the pill within the full width.
    Box(
        modifier = Modifier
            .padding(horizontal = 0.dp, vertical = 8.dp)
            .background(Color.Transparent)
            .fillMaxWidth()
            .height(72.dp),
        contentAlignment = Alignment.Center
    ) {
        // Modifier order matters here. The first padding sits outside the border. The padding
        // after the border insets the content by 16dp horizontally and 12dp vertically.
        // clipToBounds then clips any label too long for the pill.
        Box(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 8.dp)
                .background(Color.Transparent, RoundedCornerShape(48.dp))
                .border(
                    BorderStroke(
                        2.dp,
                        if (isSystemInDarkTheme()) TirajehScreensBgMainDark else TirajehFieldsBgLight
                    ),
                    RoundedCornerShape(48.dp)
                )
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .clipToBounds(),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and its 8dp spacer appear together only for nested routes, so top-level
                // labels start right at the pill's inner padding.
                if (isFromHomeTab) {
                    Image(
                        painter = painterResource(R.drawable.ic_settings_for_navigation),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor),
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }

                // Uses the same theme-dependent colour as the icon tint, so the text and icon
                // always match.
                Text(
                    text = breadcrumbText,
                    color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                )
            }
        }
    }
}
