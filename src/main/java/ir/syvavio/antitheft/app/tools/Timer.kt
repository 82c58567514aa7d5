/*
 * Counts down millisInFuture on the main thread in steps of countDownInterval. It calls onTick
 * with the remaining millis after each step while playing, and onFinish once time runs out. start
 * launches one coroutine loop. pause and resume only change a shared mode flow that the loop reads
 * after each delay, so paused steps still wait but subtract nothing. Finishing or stop restores
 * the full time and the STOPPED mode, so start can run again.
 */
package ir.syvavio.antitheft.app.tools

import ir.syvavio.antitheft.app.core.model.enums.PlayerMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class Timer(
    val millisInFuture: Long,
    val countDownInterval: Long = 1000L,
    runAtStart: Boolean = false,
    val onFinish: (() -> Unit)? = null,
    val onTick: ((Long) -> Unit)? = null
) {
    private var job: Job? = null
    private var timeLeft = millisInFuture

    private val _playerMode = MutableStateFlow(PlayerMode.STOPPED)
    private val playerMode: StateFlow<PlayerMode> = _playerMode.asStateFlow()

    fun start() {
        // A second start while a loop is running is ignored.
        if (job != null) return

        _playerMode.value = PlayerMode.PLAYING

        job = CoroutineScope(Dispatchers.Main).launch {
            while (timeLeft > 0) {
                delay(countDownInterval)

                when (playerMode.value) {
                    PlayerMode.PLAYING -> {
                        // Remaining time can end below zero: 2500 at interval 1000 ticks 1500,
                        // 500, then -500 before the loop exits.
                        timeLeft -= countDownInterval
                        onTick?.invoke(timeLeft)
                    }

                    PlayerMode.PAUSED -> {}

                    else -> {}
                }
            }

            onFinish?.invoke()
            reset()
        }
    }

    fun pause() {
        _playerMode.value = PlayerMode.PAUSED
    }

    fun resume() {
        _playerMode.value = PlayerMode.PLAYING
    }

    fun stop() {
        reset()
    }

    private fun reset() {
        job?.cancel()
        job = null
        timeLeft = millisInFuture
        _playerMode.value = PlayerMode.STOPPED
    }

    init {
        if (runAtStart) start()
    }
}
