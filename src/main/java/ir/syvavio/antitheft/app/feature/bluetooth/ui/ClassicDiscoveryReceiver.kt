/*
 * Turns classic Bluetooth discovery broadcasts into Compose state. Discovery start and finish
 * toggle isDiscovering, and each found device whose name begins with TIRAJEH_ is appended to the
 * shared devices list, which LeScanCallback also fills. It only reacts to the actions it was
 * registered for, and BluetoothSelectDisposable unregisters it.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState

class ClassicDiscoveryReceiver(
    private val devices: MutableState<List<BluetoothDeviceInfo>>,
    private val isDiscovering: MutableState<Boolean>
) : BroadcastReceiver() {

    @SuppressLint("MissingPermission")
    override fun onReceive(ctx: Context, intent: Intent) {
        when (intent.action) {
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                isDiscovering.value = true
            }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                isDiscovering.value = false
            }
            BluetoothDevice.ACTION_FOUND -> {
                val device: BluetoothDevice? = intent.bluetoothDevice
                device?.let { dev ->
                    val name = dev.name
                    // A device with no name is skipped, because a null name makes the check yield
                    // null rather than true.
                    if (name?.startsWith("TIRAJEH_") == true) {
                        // The address check spans entries from both scan types, so a device
                        // already listed, for example from a BLE result, is not added twice.
                        // Assigning a new list rather than mutating it lets Compose observe the
                        // change.
                        if (devices.value.none { it.address == dev.address }) {
                            devices.value = devices.value + BluetoothDeviceInfo(
                                address = dev.address,
                                name = name,
                                isLE = false,
                                classicDevice = dev
                            )
                        }
                    }
                }
            }
        }
    }
}
