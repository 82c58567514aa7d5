/*
 * Supplies fixed composable lambdas for the zone screen: a centered empty-list message, a red
 * delete icon, the contents of a back-arrow button and a centered plus image. Each is a val on the
 * object, so one lambda instance is built once and shared by every caller. Theme colors are chosen
 * at composition time from isSystemInDarkTheme, so they follow the system setting whenever the
 * lambda recomposes.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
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
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/** Holder of the stateless composable lambdas used by the enable-zone screen. */
@Suppress("FunctionName")
internal object ComposableSingletonsEnableZoneScreen {
    /**
     * The LazyItemScope receiver means this can only be invoked as an item inside a lazy list's
     * content. fillMaxWidth with TextAlign.Center keeps the text centered across the whole row.
     */
    val emptyListItem: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.no_logs_found),
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            color =  if (isSystemInDarkTheme()) TextColor2Dark else TextColor2, textAlign = TextAlign.Center,
        )
    }
    /**
     * The content description is a literal English string, not a string resource, and the red tint
     * ignores the dark theme.
     */
    val removeZoneIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Remove Zone",
            tint = Color.Red
        )
    }
    /**
     * The RowScope receiver lays out the arrow, the 6dp spacer and the label side by side. The
     * icon has no description of its own, so the label carries the meaning. The AutoMirrored arrow
     * flips in right-to-left layouts.
     */
    val activeZonesButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(stringResource(R.string.activeZonesList), color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor)
    }
    /**
     * fillMaxSize makes the Box take the whole slot, so the 32dp image sits at its center.
     */
    val addZoneButtonContent: @Composable (RowScope.() -> Unit) = {
        Box ( modifier = Modifier
            .fillMaxSize(), contentAlignment = Alignment.Center) {
            // The description comes from a string resource, so screen readers announce the
            // localized add-zone text.
            Image(
                painter = painterResource(id = R.drawable.plus),
                contentDescription = stringResource(R.string.add_new_zone),
                modifier = Modifier.size(32.dp)
            )
        }
    }
}
