/*
 * Reusable composable lambdas for the zone screen, each choosing dark or light colours, and for
 * the button a dark or light icon, from isSystemInDarkTheme when it composes. zoneHintItem builds
 * an annotated hint whose inline placeholder is drawn by editIconContent, so that icon must size
 * itself to the 18sp box it is given. Every field is a mutable @JvmField var, so assigning a new
 * lambda changes what later compositions show. zoneHintItem reads editIconContent each time it
 * composes, so replacing the icon also changes the hint.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/**
 * A stateless singleton whose only members are the lambda fields below.
 */
object ComposableSingletons {
    /**
     * Has a RowScope receiver, so it is meant for a Row-based content slot: a 24dp icon, a 6dp
     * gap, then the label. The icon's content description is empty, so only the label names the
     * action.
     */
    @JvmField
    var enableDisableZoneButtonContent: @Composable (RowScope.() -> Unit) = {
        Image(
            painter = if (isSystemInDarkTheme()) painterResource(R.drawable.ic_zone_mode_settings_ss)
                else painterResource(R.drawable.ic_zone_mode_settings_ss_light)
            , contentDescription = ""
            , modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(R.string.enableDisableZone),
            color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
        )
    }

    /**
     * The String parameter is never read. fillMaxSize stretches the image to the placeholder,
     * aspectRatio(1f) keeps it square, and the 1dp padding keeps it off the box's edges.
     */
    @JvmField
    var editIconContent: @Composable ((String) -> Unit) = {
        Image(
            painterResource(R.drawable.ic_edit), stringResource(R.string.edit),
            Modifier
                .fillMaxSize()
                .aspectRatio(1f)
                .padding(1.dp),
            colorFilter = ColorFilter.tint(
                if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
            )
        )
    }

    /**
     * The Spacer sits outside the Row, so each lazy list item ends with 8dp of space below the
     * hint.
     */
    @JvmField
    var zoneHintItem: @Composable (LazyItemScope.() -> Unit) = {
        Row (modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        )
        {
            // The text fills the row and is justified, so the inline icon moves with the line
            // wrapping.
            Text(
                text = buildAnnotatedString {
                    // The Persian hint tells the user to tap a zone's name to change its mode, and
                    // to tap the icon that follows to rename it.
                    append("برای تغییر مود زون بر روی نام آن کلیک کرده و برای تغییر نام روی ")
                    // This key must match the "editIcon" key in inlineContent below, or the icon
                    // is not drawn at this spot.
                    appendInlineContent("editIcon")
                    // The leading space keeps the closing words apart from the icon.
                    append(" کلیک کنید.")
                },
                modifier = Modifier.fillMaxWidth(),
                color =  if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                style = customTypography.bodyLarge,
                textAlign = TextAlign.Justify,
                // The "editIcon" placeholder in the text is drawn by editIconContent
                inlineContent = mapOf(
                    "editIcon" to InlineTextContent(
                        Placeholder(18.sp, 18.sp, PlaceholderVerticalAlign.TextCenter),
                        editIconContent
                    )
                )
            )
        }
        Spacer(Modifier.height(8.dp))
    }

    /**
     * This uses the TextColor2 pair rather than the splash colours, matching newNameLabel.
     */
    @JvmField
    var noLogsFoundItem: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.no_logs_found),
            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
            , textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        )
    }
    
    /**
     * Uses the TextColor2 pair, like noLogsFoundItem, rather than the splash colours.
     */
    @JvmField
    var newNameLabel: @Composable (() -> Unit) = {
        Text(
            stringResource(R.string.newName),

            color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
        )
    }

}
