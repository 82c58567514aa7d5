/*
 * Draws one zone of the zones list as a rounded, clickable card with the zone's name and an edit
 * icon. Tapping the card runs OpenZoneModeDialog, and tapping the icon runs OpenZoneRenameDialog.
 * Both write into state objects owned by ZonesListScreen and raise that screen's popup flags, so
 * the row keeps no zone data of its own beyond the remembered ripple source.
 */
package ir.syvavio.antitheft.app.feature.zone.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.model.Zone
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/**
 * All state parameters are remembered by the screen, so their identity stays stable across
 * recompositions; items holds the filtered zones in list order.
 */
class ZonesListRow(
    private val items: List<Zone>,
    private val dialogStates: List<AppDialogState>,
    private val zoneId: MutableIntState,
    private val zoneModeState: MutableState<ZoneMode>,
    private val isPopupShownState: MutableState<Boolean>,
    private val latinAndPersian: LatinAndPersian,
    private val newName: MutableState<String>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index stays in range because the screen passes zones.size as the item count.
        val zone = items[index]

        // UI Construction
        val cardModifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp)
            .height(48.dp)
            .clip(RoundedCornerShape(24.dp))

        // The bounded ripple, together with the earlier clip, keeps the press highlight inside the
        // rounded card.
        val indication = ripple(bounded = true)
        // Remembered per item, so press interactions survive recomposition.
        val interactionSource = remember { MutableInteractionSource() }

        // Card click
        val cardModifierWithClick = cardModifier
            .clickable(
                interactionSource = interactionSource,
                indication = indication,
                onClick = remember(zone, dialogStates) {
                    // Keyed on zone and dialogStates, so a refreshed Zone gets a handler that
                    // loads its current mode. The other states are not keys because their identity
                    // does not change.
                    OpenZoneModeDialog(
                        zoneId,
                        zone,
                        dialogStates,
                        zoneModeState,
                        isPopupShownState
                    )
                }
            )
            .border(
                width = 1.dp,
                color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                shape = RoundedCornerShape(24.dp)
            )

        // Modifier order is clip, then clickable, then border, so the click area and the ripple
        // follow the rounded shape and the 1 dp border is drawn over them.
        Row(
            modifier = cardModifierWithClick,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Label
            Row(
                modifier = Modifier.weight(0.8f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every 0 right after the escaped prefix and its space is dropped before
                // engToPersian runs.
                Text(
                    text = latinAndPersian.engToPersian(
                        zone.name.replace("\u0628\u06cc\u0633\u06cc\u0645 0", "\u0628\u06cc\u0633\u06cc\u0645 ")
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                    textAlign = TextAlign.Center
                )
            }

            // The label's weight of 0.8 against the icon's 0.1 splits the width left after the 12
            // dp of spacers 8 to 1.
            Spacer(modifier = Modifier.width(4.dp))

            // Edit Icon
            Image(
                painter = painterResource(R.drawable.ic_edit),
                contentDescription = stringResource(R.string.edit),
                modifier = Modifier
                    .weight(0.1f)
                    .clickable(
                        onClick = remember(zone, dialogStates) {
                            // The icon's own clickable takes the tap, so touching it opens the
                            // rename popup instead of the mode popup.
                            OpenZoneRenameDialog(
                                newName,
                                zone,
                                zoneId,
                                dialogStates,
                                isPopupShownState
                            )
                        }
                    )
                    .fillMaxSize()
                    .aspectRatio(1f)
                    .padding(4.dp),
                colorFilter = ColorFilter.tint(
                    if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor
                )
            )

            // Leaves 8 dp between the icon and the card's end.
            Spacer(modifier = Modifier.width(8.dp))
        }
    }
}
