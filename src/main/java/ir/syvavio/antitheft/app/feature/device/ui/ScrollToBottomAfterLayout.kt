package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

// Waits briefly so the layout can settle, then scrolls to the bottom.
internal class ScrollToBottomAfterLayout(
    private val scrollState: ScrollState
) : suspend (CoroutineScope) -> Unit {
    /**
     * A cancelled coroutine stops inside the 150ms delay, so leaving the screen before it ends
     * skips the scroll.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The scroll target is read after the delay, so maxValue reflects the settled layout
        // rather than the pre-recomposition height.
        delay(150.milliseconds)
        // Animates rather than jumps.
        scrollState.animateScrollTo(scrollState.maxValue)
    }
}
