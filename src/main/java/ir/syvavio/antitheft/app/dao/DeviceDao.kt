/*
 * Room data-access interface for the devices table, where reads come back as Flows that re-emit
 * when the table changes and writes are suspend calls.
 */
package ir.syvavio.antitheft.app.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import ir.syvavio.antitheft.app.model.Device
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceDao {
    @Query("SELECT * FROM devices order by sortingMechanism")
    fun getDevices(): Flow<List<Device>>

    @Query("SELECT * FROM devices WHERE id = :deviceId ")
    fun getDevice(deviceId: Int): Flow<Device?>

    @Upsert
    suspend fun upsertDevice(device: Device): Long

    /**
     * Changes only the sort key that getDevices orders by, and an unknown id updates nothing.
     */
    @Query("UPDATE devices set sortingMechanism=:newSort where id=:deviceId")
    suspend fun updateSorting(deviceId: Int, newSort: Int)

    @Query("delete FROM devices where id=:deviceId")
    suspend fun deleteDevice(deviceId: Int)
}
