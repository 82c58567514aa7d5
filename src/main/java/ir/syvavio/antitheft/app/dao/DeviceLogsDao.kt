/*
 * Room queries over device_logs scoped by fkDeviceId, treating the highest id as the newest entry:
 * the list reads and the three latest-entry lookups all sort by id descending, while writes run as
 * suspend calls.
 */
package ir.syvavio.antitheft.app.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import ir.syvavio.antitheft.app.model.DeviceLog
import java.util.Date
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceLogsDao {
    /**
     * Returns pages newest first, so for example limit 20 with offset 40 returns the third page of
     * twenty.
     */
    @Query("SELECT * FROM device_logs where fkDeviceId=:deviceId order by id desc limit :limit offset :offset ")
    fun getDeviceLogs(deviceId: Int,limit:Int,offset:Int): Flow<List<DeviceLog>>

    @Query("SELECT * FROM device_logs where fkDeviceId=:deviceId order by id desc")
    fun getDeviceLogs(deviceId: Int): Flow<List<DeviceLog>>

    @Query("SELECT * FROM device_logs WHERE id = :logId ")
    fun getDeviceLog(logId: Int): Flow<DeviceLog?>


    /**
     * Emits null when the device has no logs.
     */
    @Query("SELECT logDate FROM device_logs where fkDeviceId=:deviceId order by id desc Limit 1")
    fun lastLogTime(deviceId: Int): Flow<Date?>

    @Query("SELECT logJson FROM device_logs where fkDeviceId=:deviceId order by id desc Limit 1")
    fun lastLogMessage(deviceId: Int): Flow<String?>

    /**
     * Returns the stored integer type as is, or null when the device has no logs.
     */
    @Query("SELECT logType FROM device_logs where fkDeviceId=:deviceId order by id desc Limit 1")
    fun lastLogType(deviceId: Int): Flow<Int?>


    // Insert or update a device log (if there's a conflict, replace)
    @Upsert
    suspend fun upsertDeviceLog(deviceLog: DeviceLog): Long

    // Delete a device log
    @Delete
    suspend fun deleteDeviceLog(deviceLog: DeviceLog)
}
