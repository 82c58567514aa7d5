/*
 * Cleans up Bluetooth discovery when a Compose effect leaves composition, by unregistering the
 * receiver and stopping any scan.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult

/** Disposable that unregisters the Bluetooth discovery receiver and cancels discovery on dispose. */
class BluetoothReceiverDisposable(
    private val tag: String,
    private val context: Context,
    private val receiver: BroadcastReceiver,
    private val bluetoothAdapter: BluetoothAdapter?
) : DisposableEffectResult {
    override fun dispose() {
        Log.d(tag, "🧹 Unregistering receiver and canceling discovery")
        // Failures are only logged and not rethrown. If unregistering throws, the cancel call
        // below is skipped.
        try {
            context.unregisterReceiver(receiver)
            // A null adapter skips the cancel.
            bluetoothAdapter?.cancelDiscovery()
        } catch (e: Exception) {
            Log.w(tag, "Error during cleanup: ${e.message}")
        }
    }
}
