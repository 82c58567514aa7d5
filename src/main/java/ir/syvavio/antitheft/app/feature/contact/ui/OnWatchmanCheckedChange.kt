/*
 * Checkbox handler for a watchman row. It stores the new checked value in that watchman's state
 * and selects the watchman in shared state. On checking only, it opens the selection popup
 * pre-filled from the watchman's stored phone and communication type.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.model.WatchmanUser

internal class OnWatchmanCheckedChange(
    private val previousCheckState: MutableState<Boolean?>,
    private val watchmanCheckStates: Map<Int, MutableState<Boolean>>,
    private val watchman: WatchmanUser,
    private val currentUserId: MutableIntState,
    private val isAdminDialog: MutableState<Boolean>,
    private val phoneInput: MutableState<String>,
    private val showSelectionDialog: MutableState<Boolean>,
    private val userCommunicationType: MutableState<UserCommunicationType>,
    private val isPopupShown: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Captured before the write below, so it holds the old value. It is null when
        // watchmanCheckStates has no entry for this id, and in that case the ?. write below is
        // skipped too.
        previousCheckState.value = watchmanCheckStates[watchman.id]?.value
        watchmanCheckStates[watchman.id]?.value = checked
        currentUserId.intValue = watchman.id
        isAdminDialog.value = false
        if (checked) {
            // Unchecking ends after the selection is recorded. A null phone pre-fills an empty
            // input.
            phoneInput.value = watchman.phone ?: ""
            userCommunicationType.value = watchman.userCommunicationType
            showSelectionDialog.value = true
            isPopupShown.value = true
        }
    }
}
