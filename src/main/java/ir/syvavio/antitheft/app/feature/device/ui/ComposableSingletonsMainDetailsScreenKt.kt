/*
 * Supplies the recent-logs button content for the main details screen as one stored composable
 * lambda that places an icon and a label in a full-width row.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark

public object ComposableSingletonsMainDetailsScreenKt {
  internal val recentLogsButtonContent: @Composable RowScope.() -> Unit = {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      // The icon is chosen by theme: ic_logs in dark mode, ic_logs_light otherwise. The theme is
      // read again on each composition, so changing the system theme swaps the icon.
      val painter: Painter = painterResource(if (isSystemInDarkTheme()) R.drawable.ic_logs else R.drawable.ic_logs_light)
      Image(painter = painter, contentDescription = "", modifier = Modifier.size(32.dp))
      Spacer(modifier = Modifier.width(6.dp))
      // weight(1f) gives the label all the width left after the 32 dp icon and the 6 dp spacer.
      // Its colour follows the dark theme, and its size comes from the titleMedium style in
      // customTypography.
      Text(text = stringResource(R.string.recentLogs), modifier = Modifier.weight(1.0f), color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor, fontSize = customTypography.titleMedium.fontSize)
    }
  }
}
