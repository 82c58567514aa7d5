/*
 * Keeps the add-device button content as one stored composable lambda that is reused across
 * recompositions.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R

public object ComposableSingletonsDeviceListScreenKt {
  /**
   * Shows only a 32 dp plus icon with no text, so the addDevice string in its content description
   * is the button's only label for accessibility services.
   */
  internal val addDeviceButtonContent: @Composable RowScope.() -> Unit = {
    Image(painter = painterResource(R.drawable.plus), contentDescription = stringResource(R.string.addDevice), modifier = Modifier.size(32.dp))
  }
}
