/*
 * Provides the recent-logs button content for the relays details screen as one stored composable
 * lambda placed directly in the caller's RowScope.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark

public object ComposableSingletonsRelaysDetailsScreenKt {
  /**
   * Unlike the main details version, this always uses the ic_logs icon at 24 dp in every theme,
   * and the label has no weight, so it takes only its natural width. Only the text colour changes
   * with dark mode.
   */
  internal val recentLogsButtonContent: @Composable RowScope.() -> Unit = {
    Image(painter = painterResource(R.drawable.ic_logs), contentDescription = "", modifier = Modifier.size(24.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = stringResource(R.string.recentLogs), color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor)
  }
}
