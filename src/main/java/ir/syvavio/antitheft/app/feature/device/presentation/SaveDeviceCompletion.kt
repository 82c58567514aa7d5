package ir.syvavio.antitheft.app.feature.device.presentation

import ir.syvavio.antitheft.app.model.AddEditUiState

import kotlinx.coroutines.flow.update

/**
 * A named class that handles the final success step after the save/update work is done:
 * it clears the saving flag in the UI state and then notifies the caller.
 */
internal class SaveDeviceCompletion(
    private val model: AddEditDeviceViewModel,
    private val onSuccess: () -> Unit
) {
    /**
     * The saving flag is cleared before onSuccess runs, so the callback already sees a state with
     * isSaving false.
     */
    fun invoke() {
        model._uiState.update { it.copy(isSaving = false) }
        onSuccess()
    }
}
