/*
 * Saves the admin's old tick value, stores the new one and marks this admin as the current user in
 * an admin dialog. Only a check, not an uncheck, also copies the phone (empty when null) and
 * communication type and raises the selection and popup flags.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.model.AdminUser

internal class OnAdminCheckedChange(
    private val previousCheckState: MutableState<Boolean?>,
    private val adminCheckStates: Map<Int, MutableState<Boolean>>,
    private val admin: AdminUser,
    private val currentUserId: MutableIntState,
    private val isAdminDialog: MutableState<Boolean>,
    private val phoneInput: MutableState<String>,
    private val showSelectionDialog: MutableState<Boolean>,
    private val userCommunicationType: MutableState<UserCommunicationType>,
    private val isPopupShown: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Read before writing, so it keeps the old value; it is null when admin.id has no entry.
        previousCheckState.value = adminCheckStates[admin.id]?.value
        adminCheckStates[admin.id]?.value = checked
        currentUserId.intValue = admin.id
        isAdminDialog.value = true
        if (checked) {
            phoneInput.value = admin.phone ?: ""
            userCommunicationType.value = admin.userCommunicationType
            showSelectionDialog.value = true
            isPopupShown.value = true
        }
    }
}
