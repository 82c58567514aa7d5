/*
 * Stores and reads alarm devices, their per-device properties JSON and their logs, built on three
 * optional DAOs. Most reads hand back DAO flows directly or wrapped in mapping flow classes. Most
 * writes to properties follow one pattern: take the first emission of the properties JSON, parse
 * it with Gson into DeviceProperties, copy it with the change, serialize it again, and upsert it
 * together with the stored device type, which defaults to 1. Zone edits run under a shared Mutex,
 * and each public zone edit is followed by a rewrite of wireless zones 7 to 26 based on
 * wZonesNumbers.
 */
package ir.syvavio.antitheft.app.feature.device.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZoneStatus
import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian
import ir.syvavio.antitheft.app.dao.DeviceDao
import ir.syvavio.antitheft.app.dao.DeviceLogsDao
import ir.syvavio.antitheft.app.dao.DeviceSpecificDataDao
import ir.syvavio.antitheft.app.model.AdminUser
import ir.syvavio.antitheft.app.model.Bluetooth
import ir.syvavio.antitheft.app.model.Device
import ir.syvavio.antitheft.app.model.DeviceLog
import ir.syvavio.antitheft.app.model.DeviceLogDataModel
import ir.syvavio.antitheft.app.model.DeviceLogUiModel
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.model.GuaranteeInfo
import ir.syvavio.antitheft.app.model.Installer
import ir.syvavio.antitheft.app.model.Remote
import ir.syvavio.antitheft.app.model.WatchmanUser
import ir.syvavio.antitheft.app.model.Zone
import ir.syvavio.antitheft.app.tools.UiSyncPriorityManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.json.JSONObject
import java.util.Date

/**
 * Every DAO defaults to null. Methods that use !! throw NullPointerException when their DAO is
 * missing, while methods that use ?. skip the write or return a fallback flow.
 */
class DeviceRepository(
    private val deviceDao: DeviceDao? = null,
    private val deviceSpecificDataDao: DeviceSpecificDataDao? = null,
    private val deviceLogsDao: DeviceLogsDao? = null,
    internal val latinAndPersian: LatinAndPersian = LatinAndPersian()
) {

    fun getAllDevices(): Flow<List<Device>> {
        return deviceDao!!.getDevices()
    }

    fun getDevice(deviceId: Int): Flow<Device?> {
        return deviceDao!!.getDevice(deviceId)
    }

    suspend fun upsertDevice(device: Device): Long {
        return deviceDao!!.upsertDevice(device)
    }

    /**
     * The catch covers any exception, including the NullPointerException from a missing deviceDao,
     * so callers only see false.
     */
    suspend fun deleteDeviceSafely(deviceId: Int): Boolean {
        return try {
            deviceDao!!.deleteDevice(deviceId)
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun updateSorting(deviceId: Int, newSort: Int){
        deviceDao!!.updateSorting(deviceId, newSort)
    }

    /**
     * Without bypass, the write is skipped and false is returned while UiSyncPriorityManager marks
     * the device as processing. With bypass, the write is always attempted and the processing mark
     * is ended on both the success path and the failure path.
     */
    suspend fun upsertDeviceSpecificData(deviceSpecificData: DeviceSpecificData, bypassPriorityCheck: Boolean = false): Boolean {
        val deviceId = deviceSpecificData.fkDeviceId
        try {
            if (!bypassPriorityCheck && UiSyncPriorityManager.isProcessing(deviceId)) {
                return false
            }
            deviceSpecificDataDao?.upsertDeviceSpecificData(deviceSpecificData)
            if (bypassPriorityCheck) {
                UiSyncPriorityManager.endProcessing(deviceId)
            }
            return true
        } catch (e: Exception) {
            if (bypassPriorityCheck) {
                UiSyncPriorityManager.endProcessing(deviceId)
            }
            return false
        }
    }

    companion object {
        // Zone changes read, change and write back the whole properties JSON, so every
        // repository takes them one at a time. The lock is not re-entrant.
        private val zoneLock = Mutex()
    }

    /**
     * Only public entry points take zoneLock. The private helpers call each other while the lock
     * is held, and because the Mutex is not re-entrant, taking it again inside them would suspend
     * forever.
     */
    suspend fun activateWirelessZonesBasedOnCount(deviceId: Int) = zoneLock.withLock { activateWirelessZones(deviceId) }

    // تابع برای فعال کردن زون‌های بی‌سیم بر اساس تعدادشان در جیسون
    private suspend fun activateWirelessZones(deviceId: Int) {
        try {
            val propertiesJson = deviceSpecificDataDao?.getPropertiesWithId(deviceId)?.firstOrNull()
            // With no stored properties there is no count to act on, so no zone is touched.
            if (propertiesJson.isNullOrEmpty()) return

            val gson = GsonBuilder().serializeNulls().create()
            val currentProperties = gson.fromJson(propertiesJson, DeviceProperties::class.java)
            
            // استخراج تعداد زون‌های بی‌سیم از داخل جیسون
            val wZonesCount = currentProperties?.wZonesNumbers ?: 0
            
            // اعمال محدودیت حداکثر 20 ردیف
            if (wZonesCount < 0 || wZonesCount >= 21) return

            // 1. شماره‌های فعلی (7 تا 26): ENABLED
            for (i in 0 until wZonesCount) {
                // Enables the first wZonesNumbers wireless zones, ids 7 to 6+count, and keeps each
                // zone's mode from the snapshot parsed above, or uses DISABLED if the id is
                // absent. For example, a count of 3 enables 7, 8 and 9. skipActivateWireless=true
                // stops the helper from starting this pass again. Each call re-reads and rewrites
                // the whole properties row.
                updateZoneStatusInternal(
                    deviceId = deviceId,
                    zoneId = i + 7,
                    newStatus = ZoneStatus.ENABLED,
                    newMode = currentProperties.zones.find { it.id == i + 7 }?.mode ?: ZoneMode.DISABLED,
                    skipActivateWireless = true
                )
            }

            // 2. شماره‌های تا 20: DISABLED
            // از مقدار فعلی شمارنده تا 20 می‌چرخیم و همه را غیرفعال می‌کنیم
            for (i in wZonesCount until 20) {
                // Disables the remaining ids up to 26, mode included. A count of 3 disables 10 to
                // 26, a count of 0 disables all twenty, and with a count of 20 this loop does not
                // run.
                updateZoneStatusInternal(
                    deviceId = deviceId,
                    zoneId = i + 7,
                    newStatus = ZoneStatus.DISABLED,
                    newMode = ZoneMode.DISABLED,
                    skipActivateWireless = true
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Rewrites a single zone's status and mode inside the full properties JSON. If no zone has
     * zoneId, the list is left unchanged but the row is still rewritten with a new lastSync. Every
     * exception is swallowed, so callers cannot tell whether the write happened.
     */
    private suspend fun updateZoneStatusInternal(deviceId: Int, zoneId: Int, newStatus: ZoneStatus, newMode: ZoneMode, skipActivateWireless: Boolean = false) {
        try {
            val gson = GsonBuilder().serializeNulls().create()
            
            // A missing row is parsed from "{}" and then written back as a new row.
            val propertiesJson = deviceSpecificDataDao?.getPropertiesWithId(deviceId)?.firstOrNull() ?: "{}"
            val currentProperties = gson.fromJson(propertiesJson, DeviceProperties::class.java)
            val zones = currentProperties.zones

            val updatedZones = zones.map { zone ->
                if (zone.id == zoneId) {
                    zone.copy(mode = newMode, status = newStatus)
                } else zone
            }

            // Device type is read so the upsert keeps the existing type. It falls back to 1 when
            // no row exists.
            val deviceType = deviceSpecificDataDao?.getDeviceTypeByID(deviceId)?.firstOrNull() ?: 1

            // The zone list is encoded with kotlinx.serialization into the zonesJson string, while
            // the enclosing object is serialized with Gson below.
            val updatedZonesJson = Json.encodeToString(
                ListSerializer(Zone.serializer()),
                updatedZones
            )

            val updatedProperties = currentProperties.copy(
                lastSync = Date(),
                zonesJson = updatedZonesJson
            )

            val updatedPropertiesJson = gson.toJson(updatedProperties)

            deviceSpecificDataDao?.upsertDeviceSpecificData(
                DeviceSpecificData(deviceId, deviceType, updatedPropertiesJson)
            )

            // هر بار که یک زون آپدیت شد، مجدداً چک می‌کنیم که زون‌های بی‌سیم بر اساس تعدادشان فعال شوند
            if (!skipActivateWireless) {
                // Because the public path passes false, a manual edit to zones 7 to 26 can be
                // overwritten right away. For example, enabling zone 12 when wZonesNumbers is 3
                // gets reset to DISABLED by the second loop.
                activateWirelessZones(deviceId)
            }
        } catch (e: Exception) {
        }
    }

    suspend fun updateZoneStatus(deviceId: Int, zoneId: Int, newStatus: ZoneStatus, newMode: ZoneMode) {
        // The lock covers both the single-zone write and the wireless pass that follows, so no
        // other zone edit can interleave between them.
        zoneLock.withLock { updateZoneStatusInternal(deviceId, zoneId, newStatus, newMode, false) }
    }

    fun getDeviceSpecificData(deviceId: Int): Flow<List<DeviceSpecificData>> {
        // Unlike the neighbouring getters, this returns an empty-list flow instead of throwing
        // when the DAO is missing.
        return deviceSpecificDataDao?.getDeviceSpecificData(deviceId) ?: flowOf(emptyList())
    }

    fun getDeviceType(deviceId: Int): Flow<Int?> {
        return deviceSpecificDataDao!!.getDeviceTypeByID(deviceId)
    }

    fun getPropertiesWithId(deviceId: Int): Flow<String?> {
        return deviceSpecificDataDao!!.getPropertiesWithId(deviceId)
    }

    // Check if SIM number exists in any device properties
    suspend fun isSimNumberExists(simCardNumber: String): Boolean {
        // Scans every stored properties string. A string that is not a JSON object makes
        // JSONObject throw, and that exception reaches the caller.
        return deviceSpecificDataDao!!.getProperties().any { properties ->
            JSONObject(properties).optString("simCardNumber") == simCardNumber
        }
    }

    // Get icon for device from properties
    suspend fun getDeviceIcon(deviceId: Int): String {
        // Only the first emission is read. A missing row or a missing key both give
        // "default_icon".
        return deviceSpecificDataDao!!.getPropertiesWithId(deviceId).firstOrNull()?.let { properties ->
            JSONObject(properties).optString("selectedIcon", "default_icon")
        } ?: "default_icon"
    }

    suspend fun upsertLog(deviceLog: DeviceLog): Long {
        return deviceLogsDao!!.upsertDeviceLog(deviceLog)
    }

    suspend fun deleteLog(deviceLog: DeviceLog) {
        deviceLogsDao!!.deleteDeviceLog(deviceLog)
    }

    fun getDeviceLogs(deviceId: Int, page: Int = 0, pageSize: Int = 20): Flow<List<DeviceLogUiModel>> {
        // Paging is converted to a row offset, so page 2 with pageSize 20 passes 40. The raw rows
        // are mapped to UI models by DeviceLogsMapFlow, which is given this repository.
        val logsFlow = deviceLogsDao!!.getDeviceLogs(deviceId, pageSize, page * pageSize)
        return DeviceLogsMapFlow(logsFlow, this)
    }

    fun getDeviceLog(logId: Int): Flow<DeviceLog?> {
        return deviceLogsDao!!.getDeviceLog(logId)
    }

    suspend fun updateDeviceLog(logId: Int, newLogType: Int) {
        // Nothing is written when the log does not exist. Otherwise its type is replaced and its
        // date is reset to now.
        val existingLog = deviceLogsDao?.getDeviceLog(logId)?.firstOrNull()
        if (existingLog != null) {
            val updatedLog = existingLog.copy(
                logType = newLogType,
                logDate = Date()
            )
            deviceLogsDao?.upsertDeviceLog(updatedLog)
        }
    }

    fun getZones(deviceId: Int): Flow<List<Zone>> {
        // This and the next three getters pass the same raw properties flow to different wrapper
        // flows, which pick out their own section.
        return ZonesFlow(deviceSpecificDataDao!!.getPropertiesWithId(deviceId))
    }

    fun getRemotes(deviceId: Int): Flow<List<Remote>> {
        return RemotesMappedFlow(deviceSpecificDataDao!!.getPropertiesWithId(deviceId))
    }

    fun getAdmins(deviceId: Int): Flow<List<AdminUser>> {
        return AdminsMapFlow(deviceSpecificDataDao!!.getPropertiesWithId(deviceId))
    }

    fun getWatchmen(deviceId: Int): Flow<List<WatchmanUser>> {
        return WatchmenFlow(deviceSpecificDataDao!!.getPropertiesWithId(deviceId))
    }

    /**
     * There is no try/catch here, so parse and DAO errors reach the caller, unlike the zone
     * updates. A missing row is treated as "{}".
     */
    suspend fun updateBluetoothInfo(deviceId: Int, bluetooth: Bluetooth) {
        val gson = GsonBuilder().serializeNulls().create()
        val json = deviceSpecificDataDao!!.getPropertiesWithId(deviceId).firstOrNull()
        val currentProperties = gson.fromJson(json ?: "{}", DeviceProperties::class.java)
        val deviceType = deviceSpecificDataDao!!.getDeviceTypeByID(deviceId).firstOrNull() ?: 1

        // The object returned by updateBluetooth is the one written, so the receiver's own state
        // is not relied on.
        val updatedProperties = currentProperties.updateBluetooth(bluetooth)
        val updatedJson = gson.toJson(updatedProperties)
        val updatedDeviceSpecificData = DeviceSpecificData(deviceId, deviceType, updatedJson)
        deviceSpecificDataDao!!.upsertDeviceSpecificData(updatedDeviceSpecificData)
    }

    // Method to parse log JSON
    internal fun parseLogJson(json: String): Pair<DeviceLogDataModel, String?> {
        return try {
            val jsonObject = JSONObject(json)
            if (jsonObject.has("message")) {
                // optJSONObject gives null when "message" holds a string or any other non-object,
                // and that case sends control to the flat-text branch.
                val messageObject = jsonObject.optJSONObject("message")
                if (messageObject != null) {
                    // Nested format: {"message":{"message":"log text","smsStatus":"status"}}
                    val deviceLogDataModel = DeviceLogDataModel(
                        message = messageObject.optString("message", "")
                    )
                    val smsStatus = messageObject.optString("smsStatus", "")
                    Pair(deviceLogDataModel, smsStatus)
                } else {
                    // Format where message contains direct text
                    val deviceLogDataModel = DeviceLogDataModel(
                        message = jsonObject.optString("message", "")
                    )
                    Pair(deviceLogDataModel, null)
                }
            } else {
                // No message key - return the text as is
                val deviceLogDataModel = DeviceLogDataModel(message = json)
                // Valid JSON without a "message" key keeps the whole JSON text as the message.
                Pair(deviceLogDataModel, null)
            }
        } catch (_: Exception) {
            // Return original JSON if not valid
            val deviceLogDataModel = DeviceLogDataModel(message = json)
            // Text that is not a JSON object, arrays included, also lands here unchanged, so this
            // method never throws.
            Pair(deviceLogDataModel, null)
        }
    }

    suspend fun updateInstallerInfo(deviceId: Int, installer: Installer) {
        val gson = GsonBuilder().serializeNulls().create()
        val json = deviceSpecificDataDao?.getPropertiesWithId(deviceId)?.firstOrNull()

        // When the device already has properties, only the installer field is replaced. Otherwise
        // a fresh DeviceProperties is built that holds just the installer.
        val updatedJson = if (json != null) {
            val currentProperties = gson.fromJson(json, DeviceProperties::class.java)
            val updatedProperties = currentProperties.copy(installer = installer)
            gson.toJson(updatedProperties)
        } else {
            val newProperties = DeviceProperties("", 0, "", "", "", installer = installer)
            gson.toJson(newProperties)
        }

        val deviceType = deviceSpecificDataDao?.getDeviceTypeByID(deviceId)?.firstOrNull()
            ?: 1
        val updatedDeviceSpecificData = DeviceSpecificData(deviceId, deviceType, updatedJson)
        deviceSpecificDataDao?.upsertDeviceSpecificData(updatedDeviceSpecificData)
    }

    fun getInstallerInfo(deviceId: Int): Flow<Installer?> {
        // Each emission is parsed again with a plain Gson instance. A missing row emits null
        // instead of failing.
        return deviceSpecificDataDao!!.getPropertiesWithId(deviceId).map { json ->
            json?.let { Gson().fromJson(it, DeviceProperties::class.java)?.installer }
        }
    }

    suspend fun updateGuaranteeInfo(deviceId: Int, guaranteeInfo: GuaranteeInfo) {
        val gson = GsonBuilder().serializeNulls().create()
        val json = deviceSpecificDataDao?.getPropertiesWithId(deviceId)?.firstOrNull()

        // Same pattern as the installer update: copy the existing properties with the new
        // guarantee info, or build a fresh object when no row exists.
        val updatedJson = if (json != null) {
            val currentProperties = gson.fromJson(json, DeviceProperties::class.java)
            val updatedProperties = currentProperties.copy(guaranteeInfo = guaranteeInfo)
            gson.toJson(updatedProperties)
        } else {
            val newProperties = DeviceProperties("", 0, "", "", "", guaranteeInfo = guaranteeInfo)
            gson.toJson(newProperties)
        }

        val deviceType = deviceSpecificDataDao?.getDeviceTypeByID(deviceId)?.firstOrNull()
            ?: 1
        val updatedDeviceSpecificData = DeviceSpecificData(deviceId, deviceType, updatedJson)
        deviceSpecificDataDao?.upsertDeviceSpecificData(updatedDeviceSpecificData)
    }

    fun getGuaranteeInfo(deviceId: Int): Flow<GuaranteeInfo?> {
        // Emits null while the device has no properties row.
        return deviceSpecificDataDao!!.getPropertiesWithId(deviceId).map { json ->
            json?.let { Gson().fromJson(it, DeviceProperties::class.java)?.guaranteeInfo }
        }
    }

    fun getLastLogDate(deviceId: Int): Flow<Date?> {
        // A missing logs DAO gives a single null emission instead of an exception.
        return deviceLogsDao?.lastLogTime(deviceId) ?: flowOf(null)
    }

    fun getLastLogMessage(deviceId: Int): Flow<String?> {
        // The raw last-message flow is wrapped together with this repository. Without the DAO, a
        // single null is emitted.
        return deviceLogsDao?.lastLogMessage(deviceId)?.let {
            LastLogMessageMappedFlow(it, this)
        } ?: flowOf(null)
    }

    fun getLastLogType(deviceId: Int): Flow<Int?> {
        return deviceLogsDao?.lastLogType(deviceId) ?: flowOf(null)
    }

    /**
     * Unlike parseLogJson, this returns null for malformed input. The safe call covers Gson
     * returning null for empty input, for example "".
     */
    internal fun parseLogMessage(jsonLog: String): String? {
        return try {
            val logDataModel = Gson().fromJson(jsonLog, DeviceLogDataModel::class.java)
            logDataModel?.message
        } catch (_: Exception) {
            // Not a valid log JSON
            null
        }
    }
}
