/*
 * Draws one watchman entry of the enable-contact lazy list as a bordered, rounded row that is not
 * itself clickable. Both side controls are always laid out. The checkbox and the delete-icon
 * button are hidden with alpha 0 and disabled rather than removed, so the name text keeps the same
 * width in every row. Taps go to an OnWatchmanCheckedChange or OnWatchmanInfoClick handler built
 * from the shared MutableState objects held by this class.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.model.WatchmanUser
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.Teal700

/**
 * Row content for a single watchman in the enable-contact list: a checkbox for users
 * without a phone, the display name with the phone, and an info button for users with a phone.
 */
class EnableContactWatchmanRow(
    private val items: List<WatchmanUser>,
    private val latinAndPersian: LatinAndPersian,
    private val watchmanCheckStates: Map<Int, MutableState<Boolean>>,
    private val previousCheckState: MutableState<Boolean?>,
    private val currentUserId: MutableIntState,
    private val isAdminDialog: MutableState<Boolean>,
    private val phoneInput: MutableState<String>,
    private val showSelectionDialog: MutableState<Boolean>,
    private val userCommunicationType: MutableState<UserCommunicationType>,
    private val isPopupShown: MutableState<Boolean>,
    private val showConfirmDisableDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside items; hasPhone decides which of the two side controls is
        // visible and enabled.
        val user = items[index]
        val hasPhone = user.phone != null

        // Unlike ContactsWatchmanRow there is no clickable here, so only the checkbox and the icon
        // button respond to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp)
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .border(
                    1.dp,
                    if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,
                    RoundedCornerShape(24.dp)
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fixed 48dp slots on both sides leave the text the rest: a 360dp row gives it 360 -
            // 56 - 56 = 248dp.
            Box(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(48.dp),
                contentAlignment = Alignment.Center
            ) {
                // A user with no entry in watchmanCheckStates shows as unchecked.
                val isChecked = watchmanCheckStates[user.id]?.value == true
                // disableClick is true exactly when the user has no phone, and it is passed as
                // enabled, so only users without a phone can be checked.
                val disableClick = !hasPhone
                // Alpha 0 hides the checkbox for users with a phone while keeping its slot.
                val alphaValue = if (!hasPhone) 1f else 0f

                Checkbox(
                    checked = isChecked,
                    onCheckedChange = remember(watchmanCheckStates, user) {
                        // Rebuilt only when watchmanCheckStates or user changes; the other states
                        // are captured once per build.
                        OnWatchmanCheckedChange(
                            previousCheckState,
                            watchmanCheckStates,
                            user,
                            currentUserId,
                            isAdminDialog,
                            phoneInput,
                            showSelectionDialog,
                            userCommunicationType,
                            isPopupShown,
                        )
                    },
                    modifier = Modifier
                        .alpha(alphaValue),
                    enabled = disableClick,
                    colors = CheckboxDefaults.colors(
                        checkedColor = Teal700,
                        uncheckedColor = Color.Gray,
                    )
                )
            }

            // The phone falls back to a fixed placeholder string when null; the joined text goes
            // through engToPersian and is black in both themes.
            Text(
                text = latinAndPersian.engToPersian(
                    "${getWatchmanDisplayName(user.id)} | ${user.phone ?: "\u062a\u0639\u0631\u06cc\u0641 \u0646\u0634\u062f\u0647"}"
                ),
                color = Color.Black,
                modifier = Modifier
                    .weight(1f)
                    .padding(8.dp),
                textAlign = TextAlign.Center
            )

            Box(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(48.dp),
                contentAlignment = Alignment.Center
            ) {
                // Enabled and visible only when the user has a phone, the reverse of the checkbox,
                // so each row offers exactly one active control.
                IconButton(
                    onClick = remember(hasPhone, watchmanCheckStates, user) {
                        // hasPhone is both passed in and used as a key, so the handler always gets
                        // this row's current phone status.
                        OnWatchmanInfoClick(
                            hasPhone,
                            previousCheckState,
                            watchmanCheckStates,
                            user,
                            currentUserId,
                            isAdminDialog,
                            phoneInput,
                            showConfirmDisableDialog,
                            isPopupShown,
                        )
                    },
                    modifier = Modifier
                        .alpha(
                            if (hasPhone) 1f else 0f
                        ),
                    enabled = hasPhone,
                    content = ComposableSingletonsEnableContactScreen.watchmanDeleteIcon
                )
            }
        }
    }
}
