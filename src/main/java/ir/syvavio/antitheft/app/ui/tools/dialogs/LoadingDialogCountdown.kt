/*
 * Runs a dialog timeout as a suspend function taking a coroutine scope, writing whole seconds left
 * into Compose state each second and then closing the shared open flag.
 */
package ir.syvavio.antitheft.app.ui.tools.dialogs

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Counts the dialog's timer down once per second, then closes the dialog and reports the timeout.
internal class LoadingDialogCountdown(
    val isDialogOpen: MutableState<Boolean>,
    val timerDuration: Long,
    val remainingTime: MutableLongState,
    val onTimeout: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing runs, and onTimeout is never called, if the dialog is already closed or the
        // duration is zero or negative.
        if (!isDialogOpen.value || timerDuration <= 0L) return
        var currentTimeInMillis = timerDuration
        while (currentTimeInMillis > 0L) {
            delay(1000L)
            currentTimeInMillis -= 1000L
            // Integer division truncates, so 3000 ms shows 2, 1, then 0.
            remainingTime.longValue = currentTimeInMillis / 1000L
        }
        isDialogOpen.value = false
        onTimeout()
    }
}
