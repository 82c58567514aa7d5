/*
 * Opens the rename dialog for one watchman. It seeds newName with the watchman's current name and
 * raises the RENAME_USER entry of dialogStatesWatchman along with isPopupShown.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.core.model.enums.UserListItems
import ir.syvavio.antitheft.app.model.WatchmanUser

internal class OpenWatchmanRenameDialog(
    private val newName: MutableState<String>,
    private val watchman: WatchmanUser,
    private val watchmanId: MutableIntState,
    private val adminId: MutableIntState,
    private val dialogStatesWatchman: List<MutableState<Boolean>>,
    private val isPopupShown: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        newName.value = watchman.name.toString()
        watchmanId.value = watchman.id
        // Clearing adminId matters because code reading these shared ids checks adminId first.
        adminId.value = 0
        dialogStatesWatchman[UserListItems.RENAME_USER.value].value = true
        isPopupShown.value = true
    }
}
