/*
 * Draws one wired zone of the enable-zone list as a bordered row with a checkbox and the zone's
 * name, and saves status changes. The checkbox writes a remembered Boolean through
 * OnZoneCheckedChange. A LaunchedEffect keyed on that value runs SaveZoneStatus, which updates the
 * view model only when the checked value differs from the stored status.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.syvavio.antitheft.app.core.model.enums.ZoneStatus
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.model.Zone
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.Teal700
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel

/**
 * Every entry in items must be a Zone, since each row casts its entry.
 */
internal class EnableZoneRow(
  private val items: List<Any?>,
  private val itemHeight: Dp,
  private val deviceSpecificViewModel: DeviceSpecificViewModel,
  private val deviceId: Int,
  private val latinAndPersian: LatinAndPersian,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val zone = items[index] as Zone
    // Keyed on the id only, so a refreshed Zone with the same id keeps the user's value. It starts
    // checked only when the stored status is ENABLED.
    val enabled = remember(zone.id) { mutableStateOf(zone.status == ZoneStatus.ENABLED) }
    val checked = enabled.value
    val onChecked = remember(enabled) {
      OnZoneCheckedChange(enabled)
    }
    // Rebuilt when the Zone object changes, so the effect compares against the newest stored
    // status.
    val syncEffect = remember(enabled, zone, deviceSpecificViewModel, deviceId) {
      SaveZoneStatus(zone, deviceSpecificViewModel, deviceId, enabled)
    }

    Box(
      modifier = Modifier
        .fillMaxWidth()
        .height(itemHeight)
        .padding(horizontal = 24.dp, vertical = 8.dp)
        .border(
          border = BorderStroke(
            2.dp,
            if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
          ),
          shape = RoundedCornerShape(48.dp),
        ),
      contentAlignment = Alignment.TopStart,
    ) {
      Row(
        modifier = Modifier
          .fillMaxSize()
          .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Checkbox(
          checked = checked,
          modifier = Modifier,
          onCheckedChange = onChecked,
          colors = CheckboxDefaults.colors(
            checkedColor = Teal700,
          ),
        )
        Text(
          text = latinAndPersian.engToPersian(zone.name),
          modifier = Modifier.weight(1f),
          color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
          fontSize = 16.sp,
          style = customTypography.bodyLarge,
          textAlign = TextAlign.Center,
        )
      }
    }
    // Runs on first composition and restarts when the checked value or syncEffect changes,
    // cancelling any run in progress. Example: unchecking a zone stored as ENABLED yields
    // DISABLED, which differs, so updateZoneStatus is called with the zone's own mode. Checking it
    // again before a new Zone arrives yields ENABLED, which equals the stored status, so nothing
    // is sent.
    LaunchedEffect(enabled.value, syncEffect)
  }
}
