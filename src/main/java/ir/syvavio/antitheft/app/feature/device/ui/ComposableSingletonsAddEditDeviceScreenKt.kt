/*
 * Holds three stored composable lambdas for the add/edit device screen: text labels for the device
 * name and SIM number fields, and the content of a cancel button. Each is a single value kept in
 * an object, so callers reuse the same lambda instance instead of building a new one on every
 * recomposition.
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.theme.InvisibilityIconColor
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.ui.theme.TirajehBoldGreen

public object ComposableSingletonsAddEditDeviceScreenKt {
  internal val deviceNameLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.device_name))
  }

  internal val deviceSimNoLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.device_sim_no))
  }

  /**
   * Runs in the caller's RowScope, which lays out the text, an 8 dp gap, then a 24 dp icon from
   * start to end. The text colour and the icon tint are read from the system dark theme on each
   * composition: dark mode uses TextColor2Dark and TirajehBoldGreen, light mode uses TextColor2
   * and InvisibilityIconColor.
   */
  internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cancel), color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2)
    Spacer(modifier = Modifier.width(8.dp))
    Image(painter = painterResource(R.drawable.cancel), contentDescription = null, modifier = Modifier.size(24.dp), colorFilter = if (isSystemInDarkTheme()) ColorFilter.tint(TirajehBoldGreen) else ColorFilter.tint(InvisibilityIconColor))
  }
}
