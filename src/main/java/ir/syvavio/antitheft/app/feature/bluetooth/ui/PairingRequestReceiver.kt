/*
 * Handles pairing and bonding broadcasts for the one device whose address the caller puts in
 * pendingBondAddress. When that device asks for a PIN, the receiver answers with the configured
 * PIN, and other pairing variants go to the system. A finished bond clears the pending address and
 * starts a connection through the view model. A dropped bond clears it and reports an error
 * through the shared UI state.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.compose.runtime.MutableState

import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
class PairingRequestReceiver(
    private val tag: String,
    private val bluetoothPin: String,
    private val scope: CoroutineScope,
    private val pendingBondAddress: MutableState<String?>,
    private val bluetoothVM: BluetoothConnectionViewModel,
    private val isConnecting: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        when (intent.action) {
            BluetoothDevice.ACTION_PAIRING_REQUEST -> {
                val device = intent.bluetoothDevice ?: return
                // Requests for any other device, or any request while nothing is pending (null),
                // are left untouched.
                if (device.address != pendingBondAddress.value) return
                
                val variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1)
                Log.d(tag, "🔑 Pairing request - variant=$variant, device=${device.address}")
                
                when (variant) {
                    BluetoothDevice.PAIRING_VARIANT_PIN -> {
                        // Consumes the ordered broadcast so that lower-priority receivers, such as
                        // the system PIN dialog, do not also handle it.
                        abortBroadcast()
                        // Kotlin encodes the PIN as UTF-8 bytes by default.
                        val pinBytes = bluetoothPin.toByteArray()
                        device.setPin(pinBytes)
                        Log.d(tag, "✅ Auto PIN set for Classic device")
                    }
                    BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION -> {
                        // The passkey must be compared by the user, so the system dialog shows it.
                        Log.d(tag, "🔑 Passkey confirmation left to the system dialog")
                    }
                    else -> {
                        Log.d(tag, "\u26a0\ufe0f Unknown pairing variant: $variant — letting system handle")
                    }
                }
            }

            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                val device = intent.bluetoothDevice ?: return
                // A missing extra gives -1, which matches none of the handled states, so nothing
                // happens.
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
                Log.d(tag, "🔗 Bond state changed: $bondState for ${device.address}")
                
                when (bondState) {
                    BluetoothDevice.BOND_BONDING -> {
                        Log.d(tag, "⏳ Bonding in progress: ${device.address}")
                    }
                    BluetoothDevice.BOND_BONDED -> {
                        if (device.address == pendingBondAddress.value) {
                            Log.d(tag, "✅ Bonded! Proceeding to connect: ${device.address}")
                            // Cleared before launching, so a repeated BOND_BONDED event for the
                            // same device fails the address check and does not start a second
                            // connection.
                            pendingBondAddress.value = null
                            
                            scope.launch {
                                // The connecting flag is raised before the call, and errorMessage
                                // is cleared only after the connect call returns.
                                isConnecting.value = true
                                bluetoothVM.connect(device.address, bluetoothPin, false)
                                errorMessage.value = null
                            }
                        }
                    }
                    BluetoothDevice.BOND_NONE -> {
                        if (device.address == pendingBondAddress.value) {
                            Log.e(tag, "❌ Bonding failed for ${device.address}")
                            // A bond falling to BOND_NONE ends the wait: the pending address is
                            // cleared, a user-facing error message is set and the connecting flag
                            // is reset so the UI can retry.
                            pendingBondAddress.value = null
                            errorMessage.value = "پیرینگ ناموفق بود — دوباره تلاش کنید"
                            isConnecting.value = false
                        }
                    }
                }
            }
        }
    }
}
