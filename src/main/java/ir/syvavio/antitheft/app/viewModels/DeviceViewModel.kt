/*
 * Holds device list screen state: at creation a background coroutine collects the repository's
 * device flow and copies each list into the list, loading and UI-state flows. Per-device flows are
 * cached by id, the dialog flags live in Compose state or in uiState, and writes go straight to
 * the repository.
 */
package ir.syvavio.antitheft.app.viewModels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceListUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

//--------------------
// ViewModel for device
//--------------------
class DeviceViewModel(
    private val repository: DeviceRepository
) : ViewModel() {

    //--------------------
    // Internal State
    //--------------------

    private val _uiState = MutableStateFlow(DeviceListUiState())
    val uiState = _uiState.asStateFlow()

    // Dialog visibility state
    var isDialogOpen by mutableStateOf(false)
        private set

    // Backing flow for the device list
    private val _allDevices = MutableStateFlow<List<Device>>(emptyList())
    val allDevices = _allDevices.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    /**
     * Stays shared for 5000 ms after the last collector leaves, and reads true until the first
     * device list arrives.
     */
    val isLoading: StateFlow<Boolean> = _isLoading
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)


    /**
     * Placed after the flows that fetchAllDevices writes, because property initializers run in
     * declaration order.
     */
    init {
        fetchAllDevices() // Triggers load in the background
    }

    fun showDialog() { isDialogOpen = true }

    fun hideDialog() { isDialogOpen = false }

    // Load All devices
    private fun fetchAllDevices() {
        // Collection lasts as long as viewModelScope, and every emission clears loading, even an
        // empty list.
        viewModelScope.launch(Dispatchers.Default) {
            try {
                repository.getAllDevices().collect { allDevices ->
                    _allDevices.value = allDevices
                    _isLoading.value = false
                    _uiState.update { it.copy(devices = allDevices, isLoading = false) }
                }
            } catch (e: Exception) {
                // An exception ends the collection, so the list falls back to empty and later
                // repository changes are no longer seen.
                _allDevices.value = emptyList()
                _uiState.update { it.copy(devices = emptyList(), isLoading = false) }
            }
        }
    }

    private val deviceCache = mutableMapOf<Int, StateFlow<Device?>>()

    /**
     * getOrPut builds a flow only on the first request for an id, so two calls to getDevice(3)
     * return the same StateFlow. It reads null until the repository emits.
     */
    fun getDevice(deviceId: Int): StateFlow<Device?> = deviceCache.getOrPut(deviceId) {
        repository.getDevice(deviceId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    }

    suspend fun upsertDevice(device: Device) = repository.upsertDevice(device)

    fun showDeleteDialog(device: Device) = _uiState.update {
        it.copy(isDeleteDialogOpen = true, deviceToDelete = device)
    }

    fun hideDeleteDialog() = _uiState.update {
        it.copy(isDeleteDialogOpen = false, deviceToDelete = null)
    }

    /**
     * Returns false without calling the repository for a null id, turns any exception into false,
     * and otherwise returns the repository's result.
     */
    suspend fun deleteDevice(deviceId: Int?): Boolean {
        if (deviceId == null) return false
        return try {
            repository.deleteDeviceSafely(deviceId)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the launched Job; exceptions are not caught here.
     */
    fun updateSorting(deviceId: Int, newSort: Int) = viewModelScope.launch(Dispatchers.Default) {
        repository.updateSorting(deviceId, newSort)
    }
}
