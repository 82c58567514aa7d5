/*
 * Room queries for per-device data rows keyed by fkDeviceId, exposing whole rows, the properties
 * column and the deviceType column; every read is a Flow except getProperties, which loads once as
 * a suspend call.
 */
package ir.syvavio.antitheft.app.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceSpecificDataDao {
    @Query("SELECT * FROM device_specific_data WHERE fkDeviceId = :deviceId")
    fun getDeviceSpecificData(deviceId: Int): Flow<List<DeviceSpecificData>>

    /**
     * Returns a single value even though several rows may match the id, in which case Room emits
     * the first row's value.
     */
    @Query("SELECT properties FROM device_specific_data WHERE fkDeviceId = :deviceId")
    fun getPropertiesWithId(deviceId: Int): Flow<String?>

    @Query("SELECT properties FROM device_specific_data")
    suspend fun getProperties(): List<String>


    /**
     * DISTINCT drops types repeated across devices.
     */
    @Query("SELECT DISTINCT deviceType FROM device_specific_data")
    fun getAllDeviceTypes(): Flow<List<Int>>

    @Query("SELECT deviceType FROM device_specific_data WHERE fkDeviceId = :deviceId LIMIT 1")
    fun getDeviceTypeByID(deviceId: Int): Flow<Int?>

    @Upsert
    suspend fun upsertDeviceSpecificData(deviceSpecificData: DeviceSpecificData)

    @Query("SELECT * FROM device_specific_data WHERE fkDeviceId = :deviceId LIMIT 1")
    fun getDeviceSpecificDataByID(deviceId: Int): Flow<DeviceSpecificData?>

}
