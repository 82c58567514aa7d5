/*
 * Opens the rename dialog for one admin. It seeds newName with the admin's current name and raises
 * the flag at index UserListItems.RENAME_USER.value of dialogStatesAdmin, along with isPopupShown.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.core.model.enums.UserListItems
import ir.syvavio.antitheft.app.model.AdminUser

internal class OpenAdminRenameDialog(
    private val newName: MutableState<String>,
    private val admin: AdminUser,
    private val adminId: MutableIntState,
    private val watchmanId: MutableIntState,
    private val dialogStatesAdmin: List<MutableState<Boolean>>,
    private val isPopupShown: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        newName.value = admin.name.toString()
        adminId.value = admin.id
        // Zeroing watchmanId leaves only the admin id non-zero, which is how shared-id code such
        // as SaveContactCommunicationType recognises the selected contact.
        watchmanId.value = 0
        dialogStatesAdmin[UserListItems.RENAME_USER.value].value = true
        isPopupShown.value = true
    }
}
