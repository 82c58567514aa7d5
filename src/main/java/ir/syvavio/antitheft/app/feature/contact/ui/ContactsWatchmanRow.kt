/*
 * Draws one watchman entry of a lazy list in the same layout as ContactsAdminRow. The rounded,
 * bordered row builds an OpenWatchmanSettingsDialog handler on tap. It shows the name and phone
 * text, and its edit image builds an OpenWatchmanRenameDialog handler on tap. The shared
 * MutableState objects are held here and only passed on to those handlers. The constructor takes
 * watchmanId before adminId, the reverse of ContactsAdminRow, and each handler gets its own id
 * first in the same way.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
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
import ir.syvavio.antitheft.app.model.WatchmanUser
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark

class ContactsWatchmanRow(
    private val items: List<WatchmanUser>,
    private val dialogStatesWatchman: List<MutableState<Boolean>>,
    private val watchmanId: MutableIntState,
    private val adminId: MutableIntState,
    private val userCommunicationType: MutableState<UserCommunicationType?>,
    private val isPopupShown: MutableState<Boolean>,
    private val latinAndPersian: LatinAndPersian,
    private val newName: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index is outside items.
        val item = items[index]
        // Runs the body with the LazyItemScope as receiver; the weights below come from the Row
        // scope.
        scope.run {
            // With a 48dp height, the 24dp corner radius makes semicircular ends; clipping before
            // clickable keeps the ripple inside them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp, horizontal = 0.dp)
                    .height(48.dp)

                    .clip(RoundedCornerShape(24.dp))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(bounded = true), // ✅ Adds ripple effect
                        onClick = remember(item, dialogStatesWatchman) {
                            // Keyed only on item and dialogStatesWatchman, so this handler keeps
                            // the watchmanId, adminId, userCommunicationType and isPopupShown
                            // objects it was first built with until one of those keys changes.
                            OpenWatchmanSettingsDialog(
                                watchmanId,
                                item,
                                adminId,
                                dialogStatesWatchman,
                                userCommunicationType,
                                isPopupShown
                            )
                        } // ✅ Handles click
                    )
                    .border(1.dp,
                        if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor,RoundedCornerShape(24.dp))  // ✅ After clickable
                ,
                horizontalArrangement = Arrangement.Start, // Aligns items horizontally
                verticalAlignment = Alignment.CenterVertically // Centers items vertically
            ) {
                // The 0.8 and 0.1 weights share the width left after the 4dp and 8dp spacers 8:1;
                // for example, 300dp leaves 288dp, which gives 256dp for the text and 32dp for the
                // edit image.
                Row(
                    modifier = Modifier.weight(0.8f),
                    horizontalArrangement = Arrangement.Start, // Aligns items horizontally
                    verticalAlignment = Alignment.CenterVertically // Centers items vertically
                ) {
                    // A null phone shows a fixed Persian placeholder; the whole string, name
                    // included, goes through engToPersian, and its color is black in both themes.
                    Text(
                        latinAndPersian.engToPersian("${item.name} | ${item.phone?: "تعریف نشده"}"),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        color = Color.Black,
                        textAlign = TextAlign.Center
                    )
                }

                Spacer(modifier = Modifier.width(4.dp))
                // Its own clickable takes taps on the image, so they reach the rename handler
                // instead of the row's settings handler.
                Image(
                    painterResource(R.drawable.ic_edit),
                    contentDescription = stringResource(R.string.edit),
                    modifier = Modifier
                        .weight(0.1f)
                        .clickable(onClick =
                            remember(item, dialogStatesWatchman) {
                                // Uses the same keys as the row handler, so newName and the other
                                // passed states stay fixed at the objects captured when the
                                // handler was built.
                                OpenWatchmanRenameDialog(
                                    newName,
                                    item,
                                    watchmanId,
                                    adminId,
                                    dialogStatesWatchman,
                                    isPopupShown
                                )
                            })
                        .fillMaxSize()
                        .aspectRatio(1f)
                        .padding(4.dp),
                    colorFilter = ColorFilter.tint(if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor)
                )

                // Keeps an 8dp gap between the edit image and the row's end border.
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
}
