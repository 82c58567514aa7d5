/*
 * Starts an adapter scan after a short pause and marks both discovery flags true only when the
 * adapter accepts the request.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import android.bluetooth.BluetoothAdapter
import android.util.Log
import androidx.compose.runtime.MutableState
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

suspend fun startBluetoothDiscovery(
    adapter: BluetoothAdapter,
    tag: String,
    isDiscovering: MutableState<Boolean>,
    hasDiscoveryStarted: MutableState<Boolean>
) {
    delay(100.milliseconds)
    val started = adapter.startDiscovery()
    Log.d(tag, "🔍 Discovery start result: $started")
    // A false result leaves both flags unchanged.
    if (started) {
        isDiscovering.value = true
        hasDiscoveryStarted.value = true
    }
}
