/*
 * Renders one bordered list row for a remote, with a centered label showing its number in Persian
 * digits and a delete button. Tapping the button raises the caller's loading flag, builds a REMDL
 * text command from the zero-padded number and the pin, sends it by SMS on the selected SIM, and
 * records the number in the caller's pendingUpdates map.
 */
package ir.syvavio.antitheft.app.feature.remote.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.tools.sms.SmsSender
import ir.syvavio.antitheft.app.ui.theme.customTypography
import ir.syvavio.antitheft.app.ui.theme.SplashBgColor
import ir.syvavio.antitheft.app.ui.theme.SplashBgColorDark
import ir.syvavio.antitheft.app.ui.theme.TextColor2
import ir.syvavio.antitheft.app.ui.theme.TextColor2Dark

/** Row content for one remote: remote number + delete (REMDL) button. */
@Composable
fun LazyItemScope.RemoteItem(
    number: Int,
    latinAndPersian: LatinAndPersian,
    pin: String?,
    selectedSim: Int?,
    smsSender: SmsSender,
    devicePhone: String?,
    isLoadingDialogLoaded: MutableState<Boolean>,
    pendingUpdates: SnapshotStateMap<Int, Boolean>,
) {
        // The border colour follows the system dark theme, and the outer padding spaces the rows
        // apart.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp)
                .border(
                    BorderStroke(2.dp, if (isSystemInDarkTheme()) SplashBgColorDark else SplashBgColor),
                    shape = RoundedCornerShape(48.dp),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the label all the width the button leaves, so the text is
                // centered in that space.
                Text(
                    text = "ریموت " + latinAndPersian.engToPersian(number.toString()),
                    modifier = Modifier.weight(1f),
                    color = if (isSystemInDarkTheme()) TextColor2Dark else TextColor2,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    style = customTypography.bodyLarge,
                )
                // The remember keys rebuild the click lambda whenever the number, pin, SIM, sender
                // or phone changes; the two state holders are read when the click happens.
                val send = remember(number, pin, selectedSim, smsSender, devicePhone) {
                    {
                        // The flag is set first, whether or not a SIM is selected.
                        isLoadingDialogLoaded.value = true
                        // For example, 3 becomes "03", while 12 and 123 are left as they are.
                        val padded = number.toString().padStart(2, '0')
                        // For example, number 3 with pin 1234 gives "REMDL-03-1234".
                        val pass = "REMDL-$padded-$pin"
                        // The SMS is sent and the map entry written only when a SIM index is
                        // present.
                        selectedSim?.let { sim ->
                            smsSender.sendSms(
                                devicePhone,
                                pass,
                                sim,
                            )
                            // The entry is keyed by the remote number and set to false once the
                            // send call returns.
                            pendingUpdates[number] = false
                        }
                        // The explicit Unit makes the lambda a () -> Unit, which is the type
                        // onClick expects.
                        Unit
                    }
                }
                IconButton(onClick = send) {
                    removeRemoteIcon()
                }
            }
        }
}
