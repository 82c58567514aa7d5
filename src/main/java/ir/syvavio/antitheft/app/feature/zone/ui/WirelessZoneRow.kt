/*
 * Draws one wireless zone of the settings list as a bordered row with the zone's name and an icon
 * button whose handler is DeleteWirelessZone. Each entry in items is a wireless number counted
 * from 1, which picks its zone at an offset of five in zones. The handler gets the SMS details
 * plus the loading flag and the pendingUpdates map, which WirelessZonesSettingsScreen resets on
 * the next sync.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.model.Zone
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/**
 * zones needs at least as many elements as the largest number in items plus six, or the name
 * lookup throws.
 */
class WirelessZoneRow(
    private val items: List<Int>,
    private val itemHeight: Float,
    private val latinAndPersian: LatinAndPersian,
    private val zones: List<Zone>,
    private val pin: String,
    private val selectedSim: Int?,
    private val smsSender: SmsSender,
    private val devicePhone: String?,
    private val isLoadingDialogLoaded: MutableState<Boolean>,
    private val pendingUpdates: SnapshotStateMap<Int, Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The entry also serves as the row's list key.
        val zoneId = items[index]
        // With the screen's 64f, the 8 dp vertical padding applied before the border leaves a 48
        // dp tall outline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight.dp)
                .padding(
                    horizontal = 24.dp,
                    vertical = 8.dp
                )
                .border(
                    BorderStroke(
                        2.dp,
                        if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                    ),
                    RoundedCornerShape(48.dp)
                )
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Number 1 reads zones[6] and number 3 reads zones[8]. Each 0 right after the
                // literal prefix and its space is removed, so a number written 04 shows as 4.
                Text(
                    text = latinAndPersian.engToPersian(
                        zones[zoneId + 5].name.replace(
                            "بیسیم 0",
                            "بیسیم "
                        )
                    ),
                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    style = customTypography.bodyLarge,
                    modifier = Modifier.weight(1f)
                )

                // Keyed on the values that change what is sent. The loading flag and
                // pendingUpdates are state objects remembered by the screen, so their identity is
                // stable and they are not keys.
                IconButton(
                    onClick = remember(zoneId, pin, selectedSim, smsSender, devicePhone) { // enable this zone
                        DeleteWirelessZone(
                            zoneId,
                            pin,
                            selectedSim,
                            isLoadingDialogLoaded,
                            smsSender,
                            devicePhone,
                            pendingUpdates
                        )
                    },
                    enabled = true
                ) {
                    // Unspecified tint keeps the drawable's own colours; 48 dp minus 8 dp of
                    // padding per side leaves a 32 dp image.
                    Icon(
                        painter = painterResource(
                            if (isSystemInDarkTheme()) R.drawable.not_active else R.drawable.not_active_light
                        ),
                        contentDescription = null,
                        tint = Color.Unspecified,
                        modifier = Modifier
                            .size(48.dp)
                            .padding(8.dp)
                    )
                }
            }
        }
    }
}
