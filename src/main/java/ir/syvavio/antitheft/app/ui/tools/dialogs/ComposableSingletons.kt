/*
 * Holds one shared composable lambda that draws the localized cancel label in a fixed dark text
 * colour, built once and reused by the loading dialog.
 */
package ir.syvavio.antitheft.app.ui.tools.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

internal object ComposableSingletons {

    // Content of the loading dialog's cancel button.
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.cancel), color = TextColor2Dark)
    }
}
