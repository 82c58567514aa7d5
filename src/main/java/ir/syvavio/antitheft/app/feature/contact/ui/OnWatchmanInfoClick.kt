/*
 * Info-click handler for a watchman; it does nothing without a phone. With one, it records the
 * watchman's current check value (null if there is no entry), selects its id with isAdminDialog
 * false, clears the phone input and raises the confirm-disable and popup flags. Unlike the admin
 * handler, no entry is excluded.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.syvavio.antitheft.app.model.WatchmanUser

internal class OnWatchmanInfoClick(
    private val hasPhone: Boolean,
    private val previousCheckState: MutableState<Boolean?>,
    private val watchmanCheckStates: Map<Int, MutableState<Boolean>>,
    private val watchman: WatchmanUser,
    private val currentUserId: MutableIntState,
    private val isAdminDialog: MutableState<Boolean>,
    private val phoneInput: MutableState<String>,
    private val showConfirmDisableDialog: MutableState<Boolean>,
    private val isPopupShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (hasPhone) {
            previousCheckState.value = watchmanCheckStates[watchman.id]?.value
            currentUserId.intValue = watchman.id
            isAdminDialog.value = false
            phoneInput.value = ""
            showConfirmDisableDialog.value = true
            isPopupShown.value = true
        }
    }
}
