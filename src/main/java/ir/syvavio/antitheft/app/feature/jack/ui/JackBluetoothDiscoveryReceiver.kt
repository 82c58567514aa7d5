/*
 * Handles discovery broadcasts. It appends newly found devices to shared Compose state and mirrors
 * the adapter's start and finish events into the isDiscovering flag, which startBluetoothDiscovery
 * also sets.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.MutableState

/**
 * BroadcastReceiver for collecting bluetooth discoveries.
 */
class JackBluetoothDiscoveryReceiver(
    private val tag: String,
    private val devices: MutableState<List<BluetoothDevice>>,
    private val isDiscovering: MutableState<Boolean>
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // Other actions fall through with no effect.
        when (intent.action) {
            BluetoothDevice.ACTION_FOUND -> {
                // Intents that carry no device are ignored.
                val device = intent.getBluetoothDevice()
                device?.let {
                    Log.d(tag, "📱 Device discovered: ${it.name ?: "Unknown"} (${it.address})")
                    // Devices are deduplicated by MAC address, so a device reported again keeps
                    // its first entry.
                    if (!devices.value.any { d -> d.address == it.address }) {
                        // A new list is assigned rather than mutated, so Compose sees the state
                        // change.
                        devices.value = devices.value + it
                        Log.d(tag, "📊 Total devices now: ${devices.value.size}")
                    }
                }
            }

            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                Log.d(tag, "🔍 Discovery started")
                isDiscovering.value = true
            }

            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                Log.d(tag, "🔍 Discovery finished")
                isDiscovering.value = false
            }
        }
    }
}
