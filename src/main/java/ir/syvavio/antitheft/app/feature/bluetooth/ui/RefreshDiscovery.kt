/*
 * Starts classic discovery after suspending for 100 ms; with a null adapter, nothing happens.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import kotlinx.coroutines.delay

@SuppressLint("MissingPermission")
internal suspend fun refreshDiscovery(bluetoothAdapter: BluetoothAdapter?) {
    delay(100)
    bluetoothAdapter?.startDiscovery()
}
