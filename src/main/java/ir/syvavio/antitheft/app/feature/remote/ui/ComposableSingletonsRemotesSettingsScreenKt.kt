/*
 * Holds three stateless composable lambdas as top-level values for use as slot content. The first
 * is a centered header row for a lazy list item. The others are a red delete icon and a centered
 * plus image for an add action. Only the header's icon and text color follow isSystemInDarkTheme.
 */
package ir.syvavio.antitheft.app.feature.remote.ui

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
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item. The Row centers its
 * children horizontally and vertically.
 */
internal val remoteItemContent: @Composable (LazyItemScope.() -> Unit) =
    {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The dark theme uses ic_remote_settings, and the light theme uses the _light
            // drawable.
            val remoteIcon =
                if (isSystemInDarkTheme()) R.drawable.ic_remote_settings else R.drawable.ic_remote_settings_light
            // The arguments are positional, so their order must match the parameter list of
            // ImageButtonWithTextBelow.
            ImageTools.ImageButtonWithTextBelow(
                "anotherGroup1",
                "2",
                painterResource(remoteIcon),
                null,
                null,
                { },
                false,
                true
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "لیـــست ریـــموت\u200cهای مـــوجود",
                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                style = customTypography.titleSmall
            )
        }
    }
/**
 * The red tint does not change with the theme, and the content description is a literal string.
 */
internal val removeRemoteIcon: @Composable () -> Unit =
    {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Remove Remote",
            tint = Color.Red
        )
    }
/**
 * The Box fills the RowScope slot, so the 32dp plus image stays centered whatever size the slot
 * has.
 */
internal val addRemoteContent: @Composable (RowScope.() -> Unit) =
    {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(R.drawable.plus),
                stringResource(R.string.add_new_remote),
                modifier = Modifier.size(32.dp)
            )
        }
    }
