/*
 * Holds ready-made composable lambdas for the contacts settings screen, so callers can pass them
 * as slot content instead of building new lambdas inline. Each lambda reads isSystemInDarkTheme()
 * when it is composed and picks the dark or light colour from the theme, so the result follows the
 * current system theme. The receiver types fix where each lambda can be placed: RowScope ones go
 * into row-shaped slots and the LazyItemScope one into a lazy list item. No state is shared
 * between them.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/**
 * Top-level holder object; the lambdas inside are created once, when the nested object is first
 * accessed.
 */
object ComposableSingletons {

    // Shared composable lambdas used by the contacts settings screen.
    object ContactsSettingsScreenLambdas {

        /**
         * Shows the same newUserName string as watchmanNameLabel, so the label text is the same
         * for both fields.
         */
        internal val adminNameLabel: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.newUserName),
                color = if(isSystemInDarkTheme()) TextColor2Dark else TextColor2,
            )
        }

        internal val watchmanNameLabel: @Composable () -> Unit = {
            Text(
                text = stringResource(R.string.newUserName),
                color = if(isSystemInDarkTheme()) TextColor2Dark else TextColor2,
            )
        }

        /**
         * The icon tint and the text colour come from the same dark/light choice, so the icon and
         * the label always match; the 6dp spacer keeps them apart inside the row.
         */
        internal val syncButtonContent: @Composable RowScope.() -> Unit = {
            Image(
                painter = painterResource(R.drawable.baseline_sync_24),
                contentDescription = "",
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(
                    if (androidx.compose.foundation.isSystemInDarkTheme()){
                        SplashBgColorDark
                    }else{
                        SplashBgColor
                    }
                ),
            )
            Spacer(
                modifier = Modifier.width(6.dp)
            )
            Text(
                text = stringResource(R.string.updateNumbers),
                color = if (androidx.compose.foundation.isSystemInDarkTheme()) {
                    SplashBgColorDark
                } else {
                    SplashBgColor
                },
            )
        }

        /**
         * fillMaxWidth plus TextAlign.Center centres the message across the whole list row, and
         * the 8dp padding keeps it off the row edges.
         */
        internal val emptyListItem: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = stringResource(R.string.no_logs_found),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
                ,
                textAlign = TextAlign.Center,
                color = if(isSystemInDarkTheme()) {
                    TextColor2Dark
                }else{
                    TextColor2
                }
            )
        }

        /**
         * The Box fills the row's space and centres the 32dp plus icon, so the icon sits in the
         * middle of whatever size the button gives it.
         */
        internal val addUserButtonContent: @Composable RowScope.() -> Unit = {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The addDevice string is the icon's content description, so screen readers have a
                // label for this text-free button.
                Image(
                    painter = painterResource(R.drawable.plus),
                    contentDescription = stringResource(R.string.addDevice),
                    modifier = Modifier.size(32.dp)
                )
            }
        }
    }
}
