/*
 * Holds three composable lambdas for the wireless-zones settings screen as vals of a singleton
 * object, so each lambda is created once and the same instance is reused on every composition. One
 * lambda fills an add-zone button, one is the header item of a lazy list, and one is a red delete
 * icon. The header picks its icon and text colour from the system dark-theme setting.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.image.ImageTools
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.customTypography

/**
 * WirelessZonesSettingsScreen Composable Lambdas
 */
object ComposableSingletonsWirelessZonesSettingsScreen {
    /**
     * Runs in a button's RowScope; a Box that fills the whole row centres a 32 dp plus image, and
     * the add_new_zone string resource serves as its content description.
     */
    internal val addZoneButtonContent: @Composable RowScope.() -> Unit =
        { Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Image(painterResource(id = R.drawable.plus), stringResource(id = R.string.add_new_zone), modifier = Modifier.size(32.dp)) } }
    /**
     * Lazy-list header that centres its children horizontally and vertically in a full-width Row,
     * placing the zone icon before the title text.
     */
    internal val wirelessZonesHeader: @Composable LazyItemScope.() -> Unit =
        {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // isSystemInDarkTheme is read on each composition, so a change of system theme
                // swaps between the dark and light drawables; the id "zoneGroup1", label "1", two
                // nulls, an empty lambda, false and true are passed as given.
                ImageTools.ImageButtonWithTextBelow(
                    "zoneGroup1",
                    "1",
                    if (isSystemInDarkTheme()) painterResource(id = R.drawable.ic_wireless_zone_ss) else painterResource(
                        id = R.drawable.ic_wireless_zone_ss_light
                    ),
                    null,
                    null,
                    { },
                    false,
                    true,
                )
                // Keeps an 8 dp gap between the icon and the title.
                Spacer(
                    modifier = Modifier.width(8.dp),
                )
                // The title is a literal rather than a string resource; its colour follows the
                // system theme in the same way as the icon above.
                Text(
                    text = "لیـــست زون\u200cهای بی\u200cسیم مـــوجود",
                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    style = customTypography.titleSmall,
                )
            }
        }
    /**
     * The delete icon has a fixed red tint and a fixed English content description, independent of
     * the theme.
     */
    internal val removeZoneIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Delete,
                tint = Color.Red,
                contentDescription = "Remove Zone",
            )
        }
}
