/*
 * Draws one admin entry of a lazy list as a rounded, bordered row. Tapping the row builds an
 * OpenAdminSettingsDialog handler, and tapping the edit image builds an OpenAdminRenameDialog
 * handler. The class holds the shared MutableState objects (ids, dialog flags, communication type,
 * popup flag, new name) and only passes them to those handlers; the row itself writes no state.
 * The text shows name and phone, converted through latinAndPersian.engToPersian.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.model.AdminUser
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark

internal class ContactsAdminRow(
    private val items: List<AdminUser>,
    private val dialogStatesAdmin: List<MutableState<Boolean>>,
    private val adminId: MutableIntState,
    private val watchmanId: MutableIntState,
    private val userCommunicationType: MutableState<UserCommunicationType?>,
    private val isPopupShown: MutableState<Boolean>,
    private val latinAndPersian: LatinAndPersian,
    private val newName: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        it: LazyItemScope,
        index: Int
    ) {
        // index must be a valid position in items, or this throws.
        val admin = items[index]
        // A height of 48dp with 24dp corners gives fully round ends; clip comes before clickable
        // so the ripple is cut to that shape, and the border is drawn after.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = true),
                    // Recreated only when the admin or the dialog states change
                    onClick = remember(admin, dialogStatesAdmin) {
                        // Only admin and dialogStatesAdmin are keys, so the handler keeps the
                        // adminId, watchmanId, userCommunicationType and isPopupShown objects it
                        // was built with until one of those keys changes.
                        OpenAdminSettingsDialog(adminId, admin, watchmanId, dialogStatesAdmin, userCommunicationType, isPopupShown)
                    }
                )
                .border(1.dp, if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor, shape = RoundedCornerShape(24.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Weights 0.8 and 0.1 split the width left after the 4dp and 8dp spacers 8:1; for
            // example, a 300dp row leaves 288dp, giving the text 256dp and the edit image 32dp.
            Row(
                modifier = Modifier.weight(0.8f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null phone is replaced by a fixed Persian placeholder before conversion; the
                // color stays black in both themes while the border follows the theme.
                Text(
                    text = latinAndPersian.engToPersian("${admin.name} | ${admin.phone ?: "تعریف نشده"}"),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(modifier = Modifier.width(4.dp))
            Image(
                painter = painterResource(id = R.drawable.ic_edit),
                contentDescription = stringResource(id = R.string.edit),
                modifier = Modifier.weight(0.1f).clickable(onClick = remember(admin, dialogStatesAdmin) {
                    // This clickable sits inside the row's clickable, so a tap on the image goes
                    // to the rename handler; it comes before padding, so the 4dp padding is part
                    // of the tap area.
                    OpenAdminRenameDialog(newName, admin, adminId, watchmanId, dialogStatesAdmin, isPopupShown)
                }).fillMaxSize().aspectRatio(1f).padding(4.dp),
                colorFilter = ColorFilter.tint(color = if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor)
            )

            Spacer(modifier = Modifier.width(8.dp))

        }
    }
}
