package ir.syvavio.antitheft.app.model

import ir.syvavio.antitheft.app.core.model.enums.DeviceType

/**
 * UI state for the Device Details screen.
 *
 * @property device The basic device metadata.
 * @property properties The properties of the device.
 * @property deviceType The specific type of the device (e.g., ANTI_THEFT).
 * @property isLoading True while the device properties are being loaded.
 * @property activeRelaysCount The number of active relays.
 */
data class DeviceDetailsUiState(
    val device: Device? = null,
    val properties: DeviceProperties? = null,
    val deviceType: DeviceType = DeviceType.ANTI_THEFT,
    val isLoading: Boolean = true,
    val activeRelaysCount: Int = 0
)
