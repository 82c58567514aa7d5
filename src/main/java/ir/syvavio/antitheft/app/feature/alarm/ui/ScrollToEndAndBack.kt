package ir.syvavio.antitheft.app.feature.alarm.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

// Animates the scroll to the end and back to the start
internal class ScrollToEndAndBack(
    private val scrollState: ScrollState
) : suspend (CoroutineScope) -> Unit {

    /**
     * The two scrolls run in sequence because animateScrollTo suspends until done. Total run is
     * about 3.1 seconds: 1100 ms wait, then 1000 ms each way. With no overflow, maxValue is 0 and
     * neither scroll moves.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // maxValue is read after this wait, when layout has settled. If the effect is cancelled
        // during the wait or a scroll, the remaining steps are skipped and the scroll stays where
        // it stopped.
        delay(1100.milliseconds) // Wait a bit initially

        // Scroll to end
        scrollState.animateScrollTo(
            scrollState.maxValue,
            animationSpec = tween(durationMillis = 1000)
        )

        // Scroll back to start
        scrollState.animateScrollTo(
            0,
            animationSpec = tween(durationMillis = 1000)
        )
    }
}
