/*
 * Room table of log entries for devices. Each row points to a Device and is removed with it
 * through the cascading foreign key.
 */
package ir.syvavio.antitheft.app.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

import java.util.Date

/**
 * The composite index serves lookups by device ordered by date, with id as a tiebreak. logDate
 * defaults to when the object is built.
 */
@Entity(
    tableName = "device_logs",
    foreignKeys = [ForeignKey(entity = Device::class, parentColumns = ["id"], childColumns = ["fkDeviceId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("fkDeviceId"), Index("fkDeviceId", "logDate", "id")]
)
data class DeviceLog(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val fkDeviceId: Int,
    val logType: Int,
    val logJson: String,
    val logDate: Date = Date()
)
