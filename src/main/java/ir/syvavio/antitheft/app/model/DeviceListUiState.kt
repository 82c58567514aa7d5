package ir.syvavio.antitheft.app.model

/**
 * UI state for the main dashboard's device list.
 *
 * @property devices The list of devices.
 * @property isLoading True while the list is being loaded.
 * @property isDeleteDialogOpen True if the confirmation dialog for deleting a device is currently visible.
 * @property deviceToDelete The specific device object that is marked for deletion.
 */
data class DeviceListUiState(
    val devices: List<Device> = emptyList(),
    val isLoading: Boolean = true,
    val isDeleteDialogOpen: Boolean = false,
    val deviceToDelete: Device? = null
)
