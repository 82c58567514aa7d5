/*
 * Starts a connection to a device picked from the scan list. It resolves a BluetoothDevice, saves
 * its name, address and PIN through DeviceSpecificViewModel, and then branches. A BLE device goes
 * straight to BluetoothConnectionViewModel.connect, while a classic one is handled by bond state.
 * Unbonded or still-bonding classic devices get no connect call here and are only recorded in
 * pendingBondAddress. Progress and errors reach the caller through the passed state holders.
 */
package ir.syvavio.antitheft.app.feature.bluetooth.ui

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ir.syvavio.antitheft.app.core.model.enums.ConnectionState
import ir.syvavio.antitheft.app.model.Bluetooth
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import kotlinx.coroutines.delay

@SuppressLint("MissingPermission")
internal suspend fun connectToSelectedDevice(
    deviceInfo: BluetoothDeviceInfo,
    bluetoothAdapter: BluetoothAdapter?,
    bluetoothPin: String,
    deviceSpecificViewModel: DeviceSpecificViewModel,
    deviceId: Int,
    tag: String,
    bluetoothVM: BluetoothConnectionViewModel,
    errorMessage: MutableState<String?>,
    isConnecting: MutableState<Boolean>,
    connectionState: State<ConnectionState>,
    pendingBondAddress: MutableState<String?>
) {
    try {
        // The device kept from the scan result is preferred. Only when neither is stored does the
        // adapter build one from the address. A null adapter leads to the not-found message, while
        // an invalid address makes getRemoteDevice throw into the generic catch.
        val device = deviceInfo.leDevice ?: deviceInfo.classicDevice ?: bluetoothAdapter?.getRemoteDevice(deviceInfo.address)
        if (device == null) {
            errorMessage.value = "دستگاه یافت نشد"
            return
        }

        val bluetooth = Bluetooth(
            null,
            deviceInfo.name ?: "Unknown",
            deviceInfo.address,
            bluetoothPin,
        )
        deviceSpecificViewModel.updateBluetoothDevice(deviceId, bluetooth)
        // delay is a cancellation point, so a caller that leaves during this pause ends the flow
        // here before any connect or bond call.
        delay(200)

        // For BLE devices, go straight to connection
        if (deviceInfo.isLE) {
            Log.d(tag, "🔵 BLE device - starting BLE bond/connect flow...")
            // isConnecting is raised before connect and errorMessage cleared after it. The logged
            // connectionState is read immediately after the call and may still show the earlier
            // state.
            isConnecting.value = true
            Log.d(tag, "📞 Calling bluetoothVM.connect(${device.address}, BLE)")
            bluetoothVM.connect(device.address, bluetoothPin, preferBle = true)
            Log.d(tag, "📞 connect() called, connectionState = ${connectionState.value}")
            errorMessage.value = null
            return
        }

        // For Classic devices, check bond state and pair if necessary
        when (device.bondState) {
            BluetoothDevice.BOND_NONE -> {
                Log.d(tag, "🔗 Not paired, starting bond process...")
                // isConnecting stays false on this path; the pending address is the only record of
                // the attempt.
                pendingBondAddress.value = device.address
                device.createBond()
            }
            BluetoothDevice.BOND_BONDING -> {
                Log.d(tag, "⏳ Already bonding, waiting...")
                pendingBondAddress.value = device.address
            }
            BluetoothDevice.BOND_BONDED -> {
                Log.d(tag, "✅ Already bonded, connecting directly...")
                isConnecting.value = true
                bluetoothVM.connect(device.address, bluetoothPin, preferBle = false)
                errorMessage.value = null
            }
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e // the caller left; no connection error to show
    } catch (e: Exception) {
        // Any other failure is logged, a generic error is shown, and both isConnecting and
        // pendingBondAddress are reset.
        Log.e(tag, "❌ Exception: ${e.message}")
        errorMessage.value = "خطا در اتصال"
        isConnecting.value = false
        pendingBondAddress.value = null
    }
}
