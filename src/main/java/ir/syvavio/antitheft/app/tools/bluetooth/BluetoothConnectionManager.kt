package ir.syvavio.antitheft.app.tools.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The serial link to a device's Bluetooth module: a classic RFCOMM socket on the serial-port
 * UUID. Text commands go out as written; each line read back is handed to the message listener.
 */
@SuppressLint("MissingPermission")
class BluetoothConnectionManager(private val context: Context) {
    /**
     * Null when the device has no Bluetooth service. Connecting then returns false.
     */
    private val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    private var socket: BluetoothSocket? = null
    private var listener: ((String) -> Unit)? = null

    fun setMessageListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    /**
     * Pairs with [pin] first when the module isn't bonded, then opens the socket. The link is
     * always the classic serial one, so [preferBle] changes nothing.
     */
    suspend fun ensurePairedThenConnect(mac: String, pin: String, preferBle: Boolean?): Boolean = withContext(Dispatchers.IO) {
        try {
            val device = adapter?.getRemoteDevice(mac) ?: return@withContext false
            if (device.bondState != BluetoothDevice.BOND_BONDED && !pair(device, pin)) return@withContext false
            // Any earlier socket is closed first. Its read thread then ends on the exception the
            // close raises.
            disconnect()
            // Discovery still running slows down or breaks an RFCOMM connect.
            adapter.cancelDiscovery()
            val newSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID)
            newSocket.connect()
            socket = newSocket
            // The thread reads newSocket, not the field. The listener runs on this background
            // thread, not the main thread.
            thread(isDaemon = true, name = "bt-read-$mac") {
                try {
                    // Each read is handed on as it came (line endings kept): the screens join
                    // the fragments and normalise them themselves.
                    val buffer = ByteArray(1024)
                    while (true) {
                        val count = newSocket.inputStream.read(buffer)
                        // A negative count means the stream ended, so the loop stops.
                        if (count < 0) break
                        if (count > 0) listener?.invoke(String(buffer, 0, count))
                    }
                } catch (_: Exception) {
                    // The link closed; the next send or connect finds no socket.
                }
            }
            true
        } catch (_: Exception) {
            disconnect()
            false
        }
    }

    private suspend fun pair(device: BluetoothDevice, pin: String): Boolean {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == BluetoothDevice.ACTION_PAIRING_REQUEST) device.setPin(pin.toByteArray())
            }
        }
        // The receiver supplies the pin when the pairing request arrives. It is unregistered in
        // finally, even on timeout or cancellation.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST), ContextCompat.RECEIVER_EXPORTED)
        return try {
            device.createBond()
            // Checks the bond state every 200 ms for up to 20 s, about 100 checks. Timing out
            // returns false.
            withTimeoutOrNull(PAIRING_TIMEOUT_MS) {
                while (device.bondState != BluetoothDevice.BOND_BONDED) delay(200)
                true
            } ?: false
        } finally {
            context.unregisterReceiver(receiver)
        }
    }

    fun sendMessage(message: String) {
        // With no open socket, the message is dropped without notice.
        val current = socket ?: return
        // Each send runs on its own thread. The order between sends made close together is
        // therefore not fixed.
        thread(isDaemon = true) {
            try {
                current.outputStream.write(message.toByteArray())
                current.outputStream.flush()
            } catch (_: Exception) {
                disconnect()
            }
        }
    }

    fun disconnect() {
        try {
            socket?.close()
        } catch (_: Exception) {
        }
        // Cleared even when close throws, so a later send sees no socket.
        socket = null
    }

    companion object {
        /**
         * The standard Serial Port Profile UUID.
         */
        private val SERIAL_PORT_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val PAIRING_TIMEOUT_MS = 20_000L
    }
}
