/*
 * Opens the settings dialog for one watchman. It selects the watchman's id, zeroes adminId and
 * copies the watchman's stored communication type into shared state. It then raises the
 * USER_SETTINGS entry of dialogStatesWatchman and the popup flag.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.UserListItems
import ir.syvavio.antitheft.app.model.WatchmanUser

internal class OpenWatchmanSettingsDialog(
    private val watchmanId: MutableIntState,
    private val watchman: WatchmanUser,
    private val adminId: MutableIntState,
    private val dialogStatesWatchman: List<MutableState<Boolean>>,
    private val userCommunicationType: MutableState<UserCommunicationType?>,
    private val isPopupShown: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        watchmanId.value = watchman.id
        // SaveContactCommunicationType checks adminId before watchmanId. A leftover non-zero admin
        // id would make it update that admin instead of this watchman.
        adminId.value = 0
        userCommunicationType.value = watchman.userCommunicationType
        dialogStatesWatchman[UserListItems.USER_SETTINGS.value].value = true
        isPopupShown.value = true
    }
}
