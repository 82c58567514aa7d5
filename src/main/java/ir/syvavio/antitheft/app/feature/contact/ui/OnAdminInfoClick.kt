/*
 * Click handler for an admin's info entry that opens the confirm-disable popup for that admin. It
 * acts only when hasPhone is true and the admin is not the first one, and it writes only into
 * Compose state the caller owns.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.syvavio.antitheft.app.model.AdminUser

internal class OnAdminInfoClick(
    private val hasPhone: Boolean,
    private val isFirstAdmin: Boolean,
    private val previousCheckState: MutableState<Boolean?>,
    private val adminCheckStates: Map<Int, MutableState<Boolean>>,
    private val admin: AdminUser,
    private val currentUserId: MutableIntState,
    private val isAdminDialog: MutableState<Boolean>,
    private val phoneInput: MutableState<String>,
    private val showConfirmDisableDialog: MutableState<Boolean>,
    private val isPopupShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (hasPhone && !isFirstAdmin) {
            // Read before any other state changes. It is null when adminCheckStates has no entry
            // for admin.id.
            previousCheckState.value = adminCheckStates[admin.id]?.value
            currentUserId.intValue = admin.id
            isAdminDialog.value = true
            phoneInput.value = ""
            showConfirmDisableDialog.value = true
            isPopupShown.value = true
        }
    }
}
