/*
 * Builds a fixed-height header that shows the app's logo centered just below the status bar.
 */
package ir.syvavio.antitheft.app.ui.tools.layout

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.R

@Composable
fun TopScreenLogo(
    modifier: Modifier = Modifier
) {
    // Because height comes after statusBarsPadding, the header is 130.dp plus the status bar
    // inset. The inner padding then leaves 130 − 16 − 12 = 102.dp for the logo.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(130.dp)
            .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // fillMaxHeight scales the logo to that 102.dp inner height.
        Image(
            painter = painterResource(R.drawable.screen_logo),
            contentDescription = stringResource(R.string.tirajehLogo),
            modifier = Modifier
                .fillMaxHeight()
        )
    }
}
