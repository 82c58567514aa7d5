/*
 * Keeps the settings of each alarm device as one JSON properties string per device, and edits it
 * for the screens. Most update methods follow the same steps. They take the first stored
 * properties string from the repository, decode it with Gson into DeviceProperties, and change one
 * list or section. Then they re-encode that list with kotlinx Json into its string field,
 * serialize the whole object with Gson, and upsert it with the device type. The read methods turn
 * repository flows into LiveData or StateFlow, and some of them are cached per device id. The
 * composable at the end builds the repository and factory once per composition and returns the
 * ViewModel.
 */
package ir.syvavio.antitheft.app.viewModels

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import ir.syvavio.antitheft.app.database.TirajehDatabase
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.GsonBuilder

import ir.syvavio.antitheft.app.core.model.enums.DeviceIconsEnum
import ir.syvavio.antitheft.app.core.model.enums.RelayMode
import ir.syvavio.antitheft.app.core.model.enums.RelayState
import ir.syvavio.antitheft.app.core.model.enums.RemoteStatus
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.UserPriority
import ir.syvavio.antitheft.app.core.model.enums.UserStatus
import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZoneStatus
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.AdminUser
import ir.syvavio.antitheft.app.model.Bluetooth
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.model.GuaranteeInfo
import ir.syvavio.antitheft.app.model.Installer
import ir.syvavio.antitheft.app.model.Remote
import ir.syvavio.antitheft.app.model.WatchmanUser
import ir.syvavio.antitheft.app.model.Zone

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.json.JSONException

/**
 * Every read-modify-write method here writes back the full properties object, not just the changed
 * list. Any field that the decoded DeviceProperties carries goes back to storage as it was read.
 */
class DeviceSpecificViewModel(private val repository: DeviceRepository) : ViewModel() {
    /**
     * Holds one LiveData per device id. Its value is posted once when the entry is created and is
     * never refreshed afterwards.
     */
    private val iconCache = mutableMapOf<Int, MutableLiveData<DeviceIconsEnum>>()
    /**
     * Returns the same LiveData for repeated calls with the same device id, so observers share one
     * collection. Entries are never removed.
     */
    private val typeCache = mutableMapOf<Int, LiveData<Int?>>()
    /**
     * Holds one shared StateFlow per device id, created by stateIn in viewModelScope. The flows
     * stop along with that scope.
     */
    private val propertiesCache = mutableMapOf<Int, StateFlow<String?>>()

    /**
     * Builds the default admin label from a fixed prefix and the id, so id 2 gives the prefix
     * followed by 2.
     */
    private fun getDefaultAdminName(adminId: Int): String = "مدیر $adminId"

    /**
     * Ids 1 to 6 get hardcoded labels written with Persian digits. Any other id falls to the else
     * branch, where string templating inserts ASCII digits. So id 3 yields the Persian-digit
     * label, while id 7 yields the same prefix followed by an ASCII 7.
     */
    private fun getDefaultWatchmanName(watchmanId: Int): String = when (watchmanId) {
        1 -> "مخاطب هشدار ۱"
        2 -> "مخاطب هشدار ۲"
        3 -> "مخاطب هشدار ۳"
        4 -> "مخاطب هشدار ۴"
        5 -> "مخاطب هشدار ۵"
        6 -> "مخاطب هشدار ۶"
        else -> "مخاطب هشدار $watchmanId"
    }

    /**
     * Inserts or replaces the admin with this id. It always uses the default name, and the new
     * admin is DISABLED unless a status is passed. Any existing name or phone for that id is
     * discarded; addOrUpdateAdminWithDefaultName keeps them instead.
     */
    suspend fun addNewAdmin(
        deviceId: Int,
        adminId: Int,
        phone: String? = null,
        userCommunicationType: UserCommunicationType = UserCommunicationType.CALL_SMS,
        userPriority: UserPriority = UserPriority.HIGH,
        adminStatus: UserStatus = UserStatus.DISABLED
    ) {
        // Takes only the first emission and stops collecting. Both an empty flow and a null stored
        // value fall back to an empty JSON object, so decoding still yields a DeviceProperties
        // instance.
        val propertiesString = repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        // With serializeNulls, null fields such as a cleared phone are written as explicit JSON
        // nulls instead of being left out of the stored string.
        val gson = GsonBuilder().serializeNulls().create()
        val currentProperties =
            gson.fromJson(propertiesString, DeviceProperties::class.java)

        val newAdmin = AdminUser(
            id = adminId,
            name = getDefaultAdminName(adminId),
            phone = phone,
            userCommunicationType = userCommunicationType,
            userPriority = userPriority,
            userStatus = adminStatus
        )

        // Removing any entry with the same id before adding keeps ids unique. For example, admins
        // [1, 3] plus id 3 becomes [1] and then [1, 3], with the old id 3 replaced, not
        // duplicated.
        val updatedAdmins = currentProperties.admins.toMutableList().apply {
            removeAll { it.id == adminId }
            add(newAdmin)
        }
        // Sorting by id puts the new entry in order. For example, [1, 3] plus id 2 gives [1, 3,
        // 2], which sorts to [1, 2, 3]. A list of one item needs no sort.
        if (updatedAdmins.size > 1) updatedAdmins.sortBy { it.id }

        // The admins are stored as a nested JSON string inside the properties. The explicit
        // List<AdminUser> type argument tells kotlinx Json which serializer to use.
        val updatedProperties = currentProperties.copy(
            adminsJson = Json.encodeToString<List<AdminUser>>(
                updatedAdmins
            )
        )
        // If no type is stored for the device, 1 is written, so the upsert always carries a
        // non-null device type.
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val jsonProperties = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId, deviceType = type, properties = jsonProperties
            )
        )
    }

    /**
     * Works like addNewAdmin, but on the watchmen list. The default priority is MID, and the
     * default name comes from getDefaultWatchmanName.
     */
    suspend fun addNewWatchman(
        deviceId: Int,
        watchmanId: Int,
        phone: String? = null,
        userCommunicationType: UserCommunicationType = UserCommunicationType.CALL_SMS,
        userPriority: UserPriority = UserPriority.MID,
        watchmanStatus: UserStatus = UserStatus.DISABLED
    ) {
        val propertiesString = repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val currentProperties =
            gson.fromJson(propertiesString, DeviceProperties::class.java)

        val newWatchman = WatchmanUser(
            id = watchmanId,
            name = getDefaultWatchmanName(watchmanId),
            phone = phone,
            userCommunicationType = userCommunicationType,
            userPriority = userPriority,
            userStatus = watchmanStatus
        )

        // Same replace-then-sort rule as for admins: one entry per id, kept in ascending id order.
        val updatedWatchmen = currentProperties.watchmen.toMutableList().apply {
            removeAll { it.id == watchmanId }
            add(newWatchman)
        }
        if (updatedWatchmen.size > 1) updatedWatchmen.sortBy { it.id }

        val updatedProperties = currentProperties.copy(
            watchmenJson = Json.encodeToString<List<WatchmanUser>>(
                updatedWatchmen
            )
        )
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val jsonProperties = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId, deviceType = type, properties = jsonProperties
            )
        )
    }

    /**
     * Only renames an admin who already exists. If no admin has this id, updateAdminName leaves
     * the list unchanged but still writes the properties back.
     */
    suspend fun updateAdminToDefaultName(deviceId: Int, adminId: Int) {
        updateAdminName(deviceId, adminId, getDefaultAdminName(adminId))
    }

    /**
     * Same as updateAdminToDefaultName, but for watchmen, so the Persian-digit labels apply to ids
     * 1 to 6.
     */
    suspend fun updateWatchmanToDefaultName(deviceId: Int, watchmanId: Int) {
        updateWatchmanName(deviceId, watchmanId, getDefaultWatchmanName(watchmanId))
    }

    /**
     * Unlike addNewWatchman, this keeps the existing non-blank name and, by default, the existing
     * phone, and the new entry is ENABLED by default. The communication type, priority and status
     * are still overwritten with the arguments or their defaults.
     */
    suspend fun addOrUpdateWatchmanWithDefaultName(
        deviceId: Int,
        watchmanId: Int,
        phone: String? = null,
        shouldClearPhone: Boolean = false,
        userCommunicationType: UserCommunicationType = UserCommunicationType.CALL_SMS,
        userPriority: UserPriority = UserPriority.MID,
        watchmanStatus: UserStatus = UserStatus.ENABLED
    ) {
        val propertiesString = repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val currentProperties =
            gson.fromJson(propertiesString, DeviceProperties::class.java)
        val existing = currentProperties.watchmen.firstOrNull { it.id == watchmanId }

        // A blank or missing existing name falls back to the default. For example, an existing
        // name "  " for id 2 becomes the id 2 default label.
        val safeName = existing?.name?.takeIf { it.isNotBlank() } ?: getDefaultWatchmanName(watchmanId)
        // Clearing takes priority over a supplied phone. shouldClearPhone = true with phone "123"
        // stores null. With the flag false and no phone passed, the existing phone, or null if
        // there is none, is kept.
        val safePhone = when {
            shouldClearPhone -> null
            phone != null -> phone
            else -> existing?.phone
        }

        val newWatchman = WatchmanUser(
            id = watchmanId,
            name = safeName,
            phone = safePhone,
            userCommunicationType = userCommunicationType,
            userPriority = userPriority,
            userStatus = watchmanStatus
        )

        val updatedWatchmen = currentProperties.watchmen.toMutableList().apply {
            removeAll { it.id == watchmanId }
            add(newWatchman)
        }
        if (updatedWatchmen.size > 1) updatedWatchmen.sortBy { it.id }

        val updatedProperties = currentProperties.copy(
            watchmenJson = Json.encodeToString<List<WatchmanUser>>(updatedWatchmen)
        )
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val jsonProperties = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = jsonProperties
            )
        )
    }

    /**
     * Mirrors addOrUpdateWatchmanWithDefaultName for admins. The default priority is HIGH, and
     * names fall back to getDefaultAdminName.
     */
    suspend fun addOrUpdateAdminWithDefaultName(
        deviceId: Int,
        adminId: Int,
        phone: String? = null,
        shouldClearPhone: Boolean = false,
        userCommunicationType: UserCommunicationType = UserCommunicationType.CALL_SMS,
        userPriority: UserPriority = UserPriority.HIGH,
        adminStatus: UserStatus = UserStatus.ENABLED
    ) {
        val propertiesString = repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val currentProperties =
            gson.fromJson(propertiesString, DeviceProperties::class.java)
        val existing = currentProperties.admins.firstOrNull { it.id == adminId }

        val safeName = existing?.name?.takeIf { it.isNotBlank() } ?: getDefaultAdminName(adminId)
        val safePhone = when {
            shouldClearPhone -> null
            phone != null -> phone
            else -> existing?.phone
        }

        val newAdmin = AdminUser(
            id = adminId,
            name = safeName,
            phone = safePhone,
            userCommunicationType = userCommunicationType,
            userPriority = userPriority,
            userStatus = adminStatus
        )

        val updatedAdmins = currentProperties.admins.toMutableList().apply {
            removeAll { it.id == adminId }
            add(newAdmin)
        }
        if (updatedAdmins.size > 1) updatedAdmins.sortBy { it.id }

        val updatedProperties = currentProperties.copy(
            adminsJson = Json.encodeToString<List<AdminUser>>(updatedAdmins)
        )
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val jsonProperties = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = jsonProperties
            )
        )
    }

    /**
     * Runs in viewModelScope, so the write is cancelled if the ViewModel is cleared first. The
     * returned Job lets callers wait for it or cancel it.
     */
    fun upsertDeviceSpecificData(deviceSpecificData: DeviceSpecificData): Job = viewModelScope.launch {
        repository.upsertDeviceSpecificData(deviceSpecificData)
    }

    /**
     * Builds a new LiveData on every call, with no caching. It collects the repository flow only
     * while the LiveData has active observers.
     */
    fun getDeviceSpecificData(deviceId: Int): LiveData<List<DeviceSpecificData>> {
        return repository.getDeviceSpecificData(deviceId).asLiveData(viewModelScope.coroutineContext)
    }

    /**
     * getOrPut means the first call for a device id creates the LiveData and later calls return
     * that same object.
     */
    fun getDeviceType(deviceId: Int): LiveData<Int?> {
        return typeCache.getOrPut(deviceId) {
            repository.getDeviceType(deviceId).asLiveData()
        }
    }

    /**
     * WhileSubscribed(5000) keeps the upstream collection alive for five seconds after the last
     * collector leaves. The initial value is null until the first emission, so null can mean
     * either "not loaded yet" or "no data".
     */
    fun getPropertiesWithId(deviceId: Int): StateFlow<String?> {
        return propertiesCache.getOrPut(deviceId) {
            repository.getPropertiesWithId(deviceId)
                .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
        }
    }

    /**
     * The icon is read once, in a coroutine. The LiveData has no value until postValue delivers
     * it, and later icon changes for this device are not seen, because the cached entry is reused.
     */
    fun getMappedDeviceIcon(deviceId: Int): LiveData<DeviceIconsEnum> {
        return iconCache.getOrPut(deviceId) {
            val liveData = MutableLiveData<DeviceIconsEnum>()
            // postValue is used because it can be called from any thread.
            viewModelScope.launch {
                liveData.postValue(
                    DeviceIconsEnum.fromString(
                        repository.getDeviceIcon(deviceId)
                    )
                )
            }
            liveData
        }
    }

    @Throws(JSONException::class)
    suspend fun isSimNumberExists(simCardNumber: String): Boolean =
        repository.isSimNumberExists(simCardNumber)

    // مدیریت زون‌ها
    fun getZones(deviceId: Int): Flow<List<Zone>> {
        return repository.getZones(deviceId)
    }

    /**
     * Status and mode changes go straight to the repository, while zone renames below are done
     * here by rewriting the properties JSON.
     */
    suspend fun updateZoneStatus(deviceId: Int, zoneId: Int, newStatus: ZoneStatus, newMode: ZoneMode) {
        repository.updateZoneStatus(deviceId, zoneId, newStatus, newMode)
    }

    /**
     * Only the zone with a matching id is renamed. If no id matches, the same list is re-encoded
     * and stored again.
     */
    suspend fun updateZoneName(deviceId: Int, zoneId: Int, newName: String) {
        val propertiesJson =
            repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val properties =
            gson.fromJson(propertiesJson, DeviceProperties::class.java)
        val updatedZones = properties.zones.map { zone: Zone ->
            if (zone.id == zoneId) zone.copy(name = newName) else zone
        }
        val newProperties = properties.copy(zonesJson = Json.encodeToString<List<Zone>>(updatedZones))
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(newProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = json
            )
        )
    }

    // مدیریت ریموت‌ها
    fun getRemotes(deviceId: Int): Flow<List<Remote>> {
        return repository.getRemotes(deviceId)
    }

    /**
     * Changes only the status of the remote with this id. If no remote has this id, the update
     * does nothing to the list but still writes the properties.
     */
    suspend fun updateRemoteStatus(deviceId: Int, remoteId: Int, newStatus: RemoteStatus) {
        val properties =
            repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(properties, DeviceProperties::class.java)

        val updatedRemotes = current.remotes.map { remote ->
            if (remote.id == remoteId) remote.copy(status = newStatus)
            else remote
        }

        val updatedProperties: DeviceProperties =
            current.copy(remotesJson = Json.encodeToString<List<Remote>>(updatedRemotes))

        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = json
            )
        )
    }

    /**
     * Same flow as updateRemoteStatus, except that the name field is replaced instead of the
     * status.
     */
    suspend fun updateRemoteName(deviceId: Int, remoteId: Int, newName: String) {
        val properties =
            repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(properties, DeviceProperties::class.java)

        val updatedRemotes = current.remotes.map { remote ->
            if (remote.id == remoteId) remote.copy(name = newName)
            else remote
        }

        val updatedProperties = current.copy(remotesJson = Json.encodeToString<List<Remote>>(updatedRemotes))
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = json
            )
        )
    }

    // مدیران ( Admins )
    fun getAdmins(deviceId: Int): Flow<List<AdminUser>> = repository.getAdmins(deviceId)

    /**
     * Sets the status of the admin with a matching id. Unlike the add methods, it never creates an
     * admin if the id is missing.
     */
    suspend fun updateAdminsStatus(
        deviceId: Int, adminId: Int, newAdminStatus: UserStatus
    ) {
        val properties =
            repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(properties, DeviceProperties::class.java)

        val updatedAdmins = current.admins.map { admin ->
            if (admin.id == adminId) admin.copy(userStatus = newAdminStatus)
            else admin
        }

        val updatedProperties = current.copy(adminsJson = Json.encodeToString<List<AdminUser>>(updatedAdmins))
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = json
            )
        )
    }

    // مدیران ( Admins )
    suspend fun updateAdminName(deviceId: Int, adminId: Int, newName: String) {
        val properties =
            repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(properties, DeviceProperties::class.java)

        val updatedAdmins = current.admins.map { admin ->
            if (admin.id == adminId) admin.copy(name = newName)
            else admin
        }

        val updatedProperties = current.copy(adminsJson = Json.encodeToString<List<AdminUser>>(updatedAdmins))
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = json
            )
        )
    }

    // مخاطبان هشدار ( Watchmen )
    fun getWatchmen(deviceId: Int): Flow<List<WatchmanUser>> = repository.getWatchmen(deviceId)

    /**
     * Sets the status of the watchman with a matching id. It never creates a watchman if the id is
     * missing.
     */
    suspend fun updateWatchmanStatus(
        deviceId: Int, watchmanId: Int, newWatchmanStatus: UserStatus
    ) {
        val properties =
            repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(properties, DeviceProperties::class.java)

        val updatedWatchmans = current.watchmen.map { watchman ->
            if (watchman.id == watchmanId) watchman.copy(userStatus = newWatchmanStatus)
            else watchman
        }

        val updatedProperties = current.copy(watchmenJson = Json.encodeToString<List<WatchmanUser>>(updatedWatchmans))
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = json
            )
        )
    }

    /**
     * Used by updateWatchmanToDefaultName. It renames in place and keeps the list order.
     */
    suspend fun updateWatchmanName(deviceId: Int, watchmanId: Int, newName: String) {
        val properties =
            repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(properties, DeviceProperties::class.java)

        val updatedWatchmen = current.watchmen.map { watchman ->
            if (watchman.id == watchmanId) watchman.copy(name = newName)
            else watchman
        }

        val updatedProperties = current.copy(watchmenJson = Json.encodeToString<List<WatchmanUser>>(updatedWatchmen))
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId,
                deviceType = type,
                properties = json
            )
        )
    }

    // مدیریت نصاب
    fun updateInstallerInfo(deviceId: Int, installer: Installer) {
        viewModelScope.launch {
            repository.updateInstallerInfo(deviceId, installer)
        }
    }

    /**
     * A new LiveData per call, collected only while it has active observers.
     */
    fun getInstallerInfo(deviceId: Int): LiveData<Installer?> {
        return repository.getInstallerInfo(deviceId).asLiveData(viewModelScope.coroutineContext)
    }

    // مدیریت گارانتی
    fun updateGuaranteeInfo(deviceId: Int, guaranteeInfo: GuaranteeInfo) {
        viewModelScope.launch {
            repository.updateGuaranteeInfo(deviceId, guaranteeInfo)
        }
    }

    /**
     * A new LiveData per call, collected only while it has active observers.
     */
    fun getGuaranteeInfo(deviceId: Int): LiveData<GuaranteeInfo?> {
        return repository.getGuaranteeInfo(deviceId).asLiveData(viewModelScope.coroutineContext)
    }

    // بلوتوث
    suspend fun updateBluetoothDevice(deviceId: Int, bluetooth: Bluetooth) {
        val propertiesJson = repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(propertiesJson, DeviceProperties::class.java)
        // DeviceProperties.updateBluetooth returns the changed object, and that whole object is
        // serialized. This method does not encode any nested list itself.
        val updated = current.updateBluetooth(bluetooth)

        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updated)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId, deviceType = type, properties = json
            )
        )
    }

    /**
     * Writes the caller's object as given, without reading what is stored first. Any field left
     * out of updatedProperties is replaced by whatever the object holds.
     */
    suspend fun updateDeviceProperties(deviceId: Int, updatedProperties: DeviceProperties) {
        val gson = GsonBuilder().serializeNulls().create()
        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updatedProperties)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId, deviceType = type, properties = json
            )
        )
    }

    // مدیریت رله‌ها
    suspend fun updateRelayName(deviceId: Int, relayId: Int, newName: String) {
        val propertiesJson = repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(propertiesJson, DeviceProperties::class.java)
        val updated = current.updateRelayName(relayId, newName)

        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updated)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId, deviceType = type, properties = json
            )
        )
    }

    /**
     * Same read, change and store steps as updateRelayName, with the change done by
     * updateRelayState.
     */
    suspend fun updateRelayState(deviceId: Int, relayId: Int, newState: RelayState) {
        val propertiesJson = repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(propertiesJson, DeviceProperties::class.java)
        val updated = current.updateRelayState(relayId, newState)

        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updated)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId, deviceType = type, properties = json
            )
        )
    }

    /**
     * Same read, change and store steps as updateRelayName, with the change done by
     * updateRelayMode.
     */
    suspend fun updateRelayMode(deviceId: Int, relayId: Int, newMode: RelayMode) {
        val propertiesJson = repository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
        val gson = GsonBuilder().serializeNulls().create()
        val current =
            gson.fromJson(propertiesJson, DeviceProperties::class.java)
        val updated = current.updateRelayMode(relayId, newMode)

        val type = repository.getDeviceType(deviceId).firstOrNull() ?: 1
        val json = gson.toJson(updated)
        repository.upsertDeviceSpecificData(
            DeviceSpecificData(
                fkDeviceId = deviceId, deviceType = type, properties = json
            )
        )
    }
}

//--------------------
// ViewModel for device specific data
//--------------------

@Composable
fun rememberDeviceSpecificViewModel(tirajehDatabase: TirajehDatabase): DeviceSpecificViewModel {
    // remember keeps one repository across recompositions instead of building a new one, with new
    // DAO references, on every recomposition.
    val repository =
        remember { DeviceRepository(tirajehDatabase.deviceDao(), tirajehDatabase.deviceSpecificDataDao()) }
    // The factory is only used when no ViewModel exists yet in the owner's store. After that,
    // viewModel returns the stored instance.
    val factory = remember { DeviceViewModelFactory(repository) }
    return viewModel(factory = factory)
}
