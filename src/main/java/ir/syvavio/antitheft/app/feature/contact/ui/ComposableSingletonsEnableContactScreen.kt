/*
 * Holds fixed composable lambdas for the enable-contact screen as properties of one object, so
 * each lambda is built once when the object initializes and every caller gets that same instance.
 * Texts choose TextColor2Dark or TextColor2 from isSystemInDarkTheme each time they compose, so
 * they follow a theme change without new lambdas.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

// Shared composable lambdas used by the enable-contact screen.
internal object ComposableSingletonsEnableContactScreen {
    /**
     * Red 20dp delete icon with a fixed Persian content description; it draws the same as
     * watchmanDeleteIcon.
     */
    val adminDeleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "حذف مخاطب",
            modifier = Modifier.size(20.dp),
            tint = Color.Red,
        )
    }

    /**
     * Passed as the content of the IconButton in EnableContactWatchmanRow, so that button shows
     * this delete icon.
     */
    val watchmanDeleteIcon: @Composable () -> Unit =
        {
            Icon(
                Icons.Default.Delete,
                contentDescription = "حذف مخاطب",
                modifier = Modifier.size(20.dp),
                tint = Color.Red,
            )
        }

    /**
     * Has a LazyItemScope receiver so it can be given directly as a lazy list item; shows the
     * no_logs_found string centered across the full width.
     */
    val emptyListItem: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                stringResource(R.string.no_logs_found),
                modifier = Modifier.fillMaxWidth().padding(all = 8.dp),
                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                textAlign = TextAlign.Center,
            )
        }

    /**
     * Label content with fixed Persian text, taking only its color from the theme.
     */
    val phoneLabel: @Composable () -> Unit =
        {
            Text(
                "شماره تلفن (11 رقم با 09 شروع شود)",
                color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
            )
        }

    /**
     * Takes a ColumnScope receiver but places its text in its own padded Column, so the 16dp
     * padding applies inside whatever column calls it.
     */
    val disableUserQuestion: @Composable ColumnScope.() -> Unit =
        {
            Column(
                modifier = Modifier.padding(all = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "آیا مطمئن هستید که می\u200cخواهید این کاربر را غیرفعال کنید؟ شماره تلفن حذف خواهد شد.",
                    modifier = Modifier.fillMaxWidth(),
                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                    textAlign = TextAlign.Center,
                )
            }
        }
}
