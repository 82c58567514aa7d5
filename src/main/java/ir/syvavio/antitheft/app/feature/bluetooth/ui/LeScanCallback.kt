/*
 * Collects BLE scan results into the devices list shared with ClassicDiscoveryReceiver. Entries
 * are marked isLE and keep the scanned BluetoothDevice, which connectToSelectedDevice uses first.
 * Only names starting with TIRAJEH_ are kept, and an address already listed is skipped.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.annotation.SuppressLint
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log
import androidx.compose.runtime.MutableState

class LeScanCallback(
    private val devices: MutableState<List<BluetoothDeviceInfo>>,
    private val tag: String,
    private val isLeScanning: MutableState<Boolean>
) : ScanCallback() {
    @SuppressLint("MissingPermission")
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        val device = result.device
        val address = device.address
        val name = device.name
        
        if (name?.startsWith("TIRAJEH_") == true) {
            if (devices.value.none { it.address == address }) {
                devices.value = devices.value + BluetoothDeviceInfo(
                    address = address,
                    name = name,
                    isLE = true,
                    leDevice = device
                )
            }
        }
    }

    override fun onScanFailed(errorCode: Int) {
        Log.e(tag, "❌ BLE scan failed: $errorCode")
        // Clearing the flag keeps BluetoothSelectDisposable from calling stopScan for a scan that
        // failed.
        isLeScanning.value = false
    }
}
