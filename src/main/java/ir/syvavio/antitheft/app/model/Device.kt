package ir.syvavio.antitheft.app.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a device with the minimal information needed to show it in a list.
 *
 * @property id The ID of the device.
 * @property name The name of the device.
 * @property sortingMechanism The integer order used when sorting devices.
 */
@Entity(tableName = "devices")
data class Device(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val name: String,
    val sortingMechanism: Int
)
