package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.bluetooth.BluetoothDevice

/**
 * address identifies the entry. isLE tells which of leDevice or classicDevice is expected to be
 * set.
 */
data class BluetoothDeviceInfo(
    val address: String,
    val name: String?,
    val isLE: Boolean,
    val leDevice: BluetoothDevice? = null, // For BLE: the actual device object
    val classicDevice: BluetoothDevice? = null // For Classic: the actual device object
)
