/*
 * Opens the settings dialog for one admin. It selects the admin's id, zeroes watchmanId and copies
 * the admin's stored communication type into shared state. It then raises the USER_SETTINGS entry
 * of dialogStatesAdmin together with isPopupShown.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.UserListItems
import ir.syvavio.antitheft.app.model.AdminUser

internal class OpenAdminSettingsDialog(
    private val adminId: MutableIntState,
    private val admin: AdminUser,
    private val watchmanId: MutableIntState,
    private val dialogStatesAdmin: List<MutableState<Boolean>>,
    private val userCommunicationType: MutableState<UserCommunicationType?>,
    private val isPopupShown: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        adminId.value = admin.id
        // Zeroing watchmanId keeps a single contact selected across the two shared ids, which
        // SaveContactCommunicationType tells apart by which one is non-zero.
        watchmanId.value = 0
        userCommunicationType.value = admin.userCommunicationType
        dialogStatesAdmin[UserListItems.USER_SETTINGS.value].value = true
        isPopupShown.value = true
    }
}
