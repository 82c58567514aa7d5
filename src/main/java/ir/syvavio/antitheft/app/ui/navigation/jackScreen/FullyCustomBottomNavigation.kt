package ir.syvavio.antitheft.app.ui.navigation.jackScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.AddDevBg
import ir.syvavio.antitheft.app.ui.theme.AddDevBgDark
import ir.syvavio.antitheft.app.ui.theme.IconNavColor
import ir.syvavio.antitheft.app.ui.theme.IconNavColorDark
import ir.syvavio.antitheft.app.ui.theme.customTypography

/** A tab of the bottom bar: its route, title and icon. */
data class BottomTab(val route: String, val titleResId: Int, val iconResId: Int)

/**
 * Default tabs, used when the caller passes no list.
 */
private val jackTabs = listOf(
    BottomTab(JackBottomNavItem.Home.route, JackBottomNavItem.Home.titleResId, R.drawable.ic_home),
    BottomTab(JackBottomNavItem.Settings.route, JackBottomNavItem.Settings.titleResId, R.drawable.ic_settings),
    BottomTab(JackBottomNavItem.Profile.route, JackBottomNavItem.Profile.titleResId, R.drawable.ic_support)
)

/**
 * The bottom bar of a device's tabs (Jack tabs unless others are given). The selected tab is drawn
 * in IconNavColor and the others in IconNavColorDark; the settings tab is left out when
 * [settingsAccessAllowed] is false.
 */
@Composable
fun FullyCustomBottomNavigation(
    jackNavController: NavController,
    modifier: Modifier = Modifier,
    settingsAccessAllowed: Boolean = true,
    tabs: List<BottomTab> = jackTabs
) {
    /**
     * Collected as state, so the bar recomposes and moves the highlight whenever the destination
     * changes. The entry is null before the graph is set, and then no tab is highlighted.
     */
    val backStackEntry by jackNavController.currentBackStackEntryAsState()
    /**
     * Routes are compared exactly, so on a sub-screen such as "alarmSettings/{deviceId}" no tab is
     * highlighted.
     */
    val currentRoute = backStackEntry?.destination?.route
    Row(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(32.dp))
            .background(if (isSystemInDarkTheme()) AddDevBgDark else AddDevBg)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // With access denied, only a tab whose route equals the Jack settings route is dropped;
        // the rest keep their order.
        tabs.filter { settingsAccessAllowed || it.route != JackBottomNavItem.Settings.route }.forEach { tab ->
            val color = if (tab.route == currentRoute) IconNavColor else IconNavColorDark
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.clickable {
                    jackNavController.navigate(tab.route) {
                        // Popping to the start destination with saveState keeps at most one entry
                        // per tab on the stack, and saves the popped tab's sub-screens.
                        popUpTo(jackNavController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        // restoreState brings those saved sub-screens back when the tab is
                        // reopened. launchSingleTop stops a repeated tap from pushing the same tab
                        // twice.
                        restoreState = true
                    }
                }
            ) {
                // The icon has no content description; the title text under it carries the label.
                Image(
                    painter = painterResource(tab.iconResId),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(color),
                    modifier = Modifier.size(24.dp)
                )
                Text(stringResource(tab.titleResId), color = color, style = customTypography.labelSmall)
            }
        }
    }
}
