/*
 * Exposes Bluetooth connection status, the latest received message and a capped message history as
 * read-only StateFlows, fed by a BluetoothConnectionManager. The manager delivers incoming
 * messages through the listener registered in init. connect runs on viewModelScope and maps the
 * manager's boolean result onto the state. sendCommand and disconnect act on the manager directly,
 * and clearing the ViewModel disconnects.
 */
package ir.syvavio.antitheft.app.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.syvavio.antitheft.app.core.model.enums.ConnectionState
import ir.syvavio.antitheft.app.tools.bluetooth.BluetoothConnectionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BluetoothConnectionViewModel(
    private val bluetoothManager: BluetoothConnectionManager
) : ViewModel() {

    /**
     * Starts DISCONNECTED, and only this class writes it.
     */
    private val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    private val _lastMessage = MutableStateFlow<String?>(null)
    val lastMessage: StateFlow<String?> = _lastMessage.asStateFlow()

    private val _receivedMessages = MutableStateFlow<List<String>>(emptyList())
    val receivedMessages: StateFlow<List<String>> = _receivedMessages.asStateFlow()

    init {
        // Registered once at construction, and each incoming message updates both the
        // latest-message flow and the history.
        bluetoothManager.setMessageListener { msg: String ->
            _lastMessage.value = msg
            // Keeps only the newest 100 entries, so the 101st message drops the oldest one.
            _receivedMessages.update { list -> (list + msg).takeLast(100) }
        }
    }

    fun connect(mac: String, pin: String, preferBle: Boolean? = null) {
        viewModelScope.launch {
            // Set to CONNECTING before the suspending call so observers see progress, and any
            // false result returns the state to DISCONNECTED.
            _connectionState.value = ConnectionState.CONNECTING
            val success = bluetoothManager.ensurePairedThenConnect(mac, pin, preferBle)
            _connectionState.value =
                if (success) ConnectionState.CONNECTED
                else ConnectionState.DISCONNECTED
        }
    }

    fun sendCommand(cmd: String) {
        // Commands issued while CONNECTING or DISCONNECTED are dropped, not queued.
        if (_connectionState.value == ConnectionState.CONNECTED) {
            bluetoothManager.sendMessage(cmd)
        }
    }

    fun disconnect() {
        bluetoothManager.disconnect()
        // Marked DISCONNECTED regardless of what the manager's disconnect does.
        _connectionState.value = ConnectionState.DISCONNECTED
    }

    fun clearLastMessage() {
        _lastMessage.value = null
    }

    fun clearReceivedMessages() {
        _receivedMessages.value = emptyList()
        // Also clears the latest message so it never points at a history that was wiped.
        _lastMessage.value = null
    }

    override fun onCleared() {
        // Closes the link so it does not outlive the ViewModel.
        disconnect()
        super.onCleared()
    }

    companion object {
        private const val TAG = "BTConnectionVM"
    }
}
