/*
 * Turns a discovered device into a saved Bluetooth record for one device id, then starts a
 * connection with the stored pin. State flags shared with the UI track progress: isConnecting goes
 * true before connect, and any exception sets an error message and resets isConnecting to false.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

import android.bluetooth.BluetoothDevice
import android.util.Log
import androidx.compose.runtime.MutableState
import ir.syvavio.antitheft.app.model.Bluetooth
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.viewModels.BluetoothConnectionViewModel
import ir.syvavio.antitheft.app.viewModels.DeviceSpecificViewModel
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

suspend fun saveAndConnectBluetooth(
    device: BluetoothDevice,
    deviceProperties: DeviceProperties,
    tag: String,
    deviceSpecificViewModel: DeviceSpecificViewModel,
    deviceId: Int,
    bluetoothVM: BluetoothConnectionViewModel,
    isConnecting: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    try {
        // A device without a name is saved as Unknown. The pin comes from deviceProperties, not
        // from the device.
        val bluetooth = Bluetooth(
            bName = device.name ?: "Unknown",
            bMacAddress = device.address,
            bPin = deviceProperties.pin
        )

        Log.d(tag, "💾 Saving bluetooth data: ${bluetooth.bName} - ${bluetooth.bMacAddress}")

        // Save to ViewModel
        deviceSpecificViewModel.updateBluetoothDevice(deviceId, bluetooth)

        // Wait a bit
        delay(200.milliseconds)

        // Connect to the device
        Log.d(tag, "🔗 Initiating connection...")
        isConnecting.value = true

        bluetoothVM.connect(device.address, bluetooth.bPin)

        // Clear error
        errorMessage.value = null
    } catch (e: Exception) {
        Log.e(tag, "❌ Exception while saving/connecting: ${e.message}")
        Log.e(tag, "Stack trace: ", e)
        // A fixed message is shown to the user, and the exception detail goes only to the log.
        errorMessage.value = "خطا در ذخیره یا اتصال"
        isConnecting.value = false
    }
}
