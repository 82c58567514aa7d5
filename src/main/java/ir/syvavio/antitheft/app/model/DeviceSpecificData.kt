/*
 * Stores one properties string per device. The device id is the primary key, so each device has at
 * most one row, deleted along with the device.
 */
package ir.syvavio.antitheft.app.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
    tableName = "device_specific_data",
    foreignKeys = [ForeignKey(entity = Device::class, parentColumns = ["id"], childColumns = ["fkDeviceId"], onDelete = ForeignKey.CASCADE)]
)
data class DeviceSpecificData(
    @PrimaryKey
    val fkDeviceId: Int,
    val deviceType: Int,
    val properties: String,
)
