package ir.syvavio.antitheft.app.core.ui.tools.image

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Resets the selection to the default item when launched
internal class ResetCircularButtonSelection(
    private val selectedItemId: MutableState<String?>,
    private val defaultSelectedId: String?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs on every launch of the effect, so any earlier user choice is overwritten with the
     * default. The scope is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A null defaultSelectedId clears the selection, so no item is selected.
        selectedItemId.value=defaultSelectedId
    }
}
