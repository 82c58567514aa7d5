/*
 * Holds two composable lambdas as top-level values so they can be passed as slot content. One is a
 * square edit icon and the other is a "new name" label. Each one reads isSystemInDarkTheme while
 * it composes, so its tint or text color follows the system theme without holding any state.
 */
package ir.syvavio.antitheft.app.feature.relay.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/**
 * The String argument is ignored, so every caller gets the same icon. fillMaxSize followed by
 * aspectRatio(1f) keeps the image square within the space it is given, with a 1dp inset.
 */
internal val editIcon: @Composable (String) -> Unit =
    { _ ->
        Image(
            painter = painterResource(id = R.drawable.ic_edit),
            contentDescription = stringResource(id = R.string.edit),
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(1f)
                .padding(1.dp),
            colorFilter = if (isSystemInDarkTheme()) ColorFilter.tint(SplashBgColorDark) else ColorFilter.tint(SplashBgColor)
        )
    }
internal val newNameText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.newName),
        color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2
    )
}
