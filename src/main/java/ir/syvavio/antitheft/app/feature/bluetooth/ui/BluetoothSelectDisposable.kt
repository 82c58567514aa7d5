/*
 * Undoes the device-selection setup when a Compose DisposableEffect leaves composition. It
 * unregisters both broadcast receivers, cancels classic discovery and stops the BLE scan if the
 * shared isLeScanning flag says one is running.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class BluetoothSelectDisposable(
    private val context: Context,
    private val classicDiscoveryReceiver: ClassicDiscoveryReceiver,
    private val pairingReceiver: PairingRequestReceiver,
    private val bluetoothAdapter: BluetoothAdapter?,
    private val bluetoothLeScanner: BluetoothLeScanner?,
    private val leScanCallback: LeScanCallback,
    private val tag: String,
    private val isLeScanning: MutableState<Boolean>
) : DisposableEffectResult {
    @SuppressLint("MissingPermission")
    override fun dispose() {
        // One try covers every step, so the first exception skips the remaining steps and is only
        // logged.
        try {
            context.unregisterReceiver(classicDiscoveryReceiver)
            context.unregisterReceiver(pairingReceiver)
            bluetoothAdapter?.cancelDiscovery()
            
            // Stop BLE scanning
            if (isLeScanning.value) {
                // The flag is read here, not cleared. LeScanCallback sets it to false when a scan
                // fails, so stopScan is only reached while the flag still reports a scan.
                bluetoothLeScanner?.stopScan(leScanCallback)
            }
        } catch (e: Exception) {
            Log.w(tag, "Cleanup error: ${e.message}")
        }
    }
}
