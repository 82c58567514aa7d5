package ir.syvavio.antitheft.app.model

/**
 * Represents a device with the minimal information needed to show it in a list.
 *
 * @property id The ID of the device.
 * @property name The name of the device.
 * @property sortingMechanism The integer order used when sorting devices.
 */
data class Device(
    val id: Int = 0,
    val name: String,
    val sortingMechanism: Int
)
