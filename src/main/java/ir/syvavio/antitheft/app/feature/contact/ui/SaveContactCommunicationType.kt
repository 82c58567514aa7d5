/*
 * Writes the chosen communication type into one contact stored in a device's properties JSON.
 * pendingCommunicationType holds the choice, and adminId or watchmanId (0 meaning none) picks the
 * contact, which is looked up in the live adminsState or watchmanState list. The device's
 * properties are read from DeviceRepository and parsed with Gson. The matching contact list is
 * then re-encoded with kotlinx Json into its JSON field, and the whole record is upserted before
 * the selection is cleared.
 */
package ir.syvavio.antitheft.app.feature.contact.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.google.gson.Gson

import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.feature.device.data.DeviceRepository
import ir.syvavio.antitheft.app.model.AdminUser
import ir.syvavio.antitheft.app.model.DeviceProperties
import ir.syvavio.antitheft.app.model.DeviceSpecificData
import ir.syvavio.antitheft.app.model.WatchmanUser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// Stores the pending communication type on the selected admin or watchman, then clears the selection.
internal class SaveContactCommunicationType(
    private val pendingCommunicationType: MutableState<UserCommunicationType?>,
    private val deviceRepository: DeviceRepository,
    private val deviceId: Int,
    private val adminId: MutableIntState,
    private val adminsState: State<List<AdminUser>>,
    private val gson: Gson,
    private val watchmanId: MutableIntState,
    private val watchmanState: State<List<WatchmanUser>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Clears the choice and both ids together. A later call with leftover ids then returns at
        // the null check below without writing.
        fun resetState() {
            pendingCommunicationType.value = null
            adminId.value = 0
            watchmanId.value = 0
        }

        // With no pending type, the call returns before any read or write and leaves both ids as
        // they are.
        val selected = pendingCommunicationType.value ?: return
        // Only the first value of the device-type flow is used. If the flow ends empty or emits
        // null, 1 is stored as the type.
        val deviceType = deviceRepository.getDeviceType(deviceId).firstOrNull() ?: 1

        // The admin branch is checked first. If both ids are non-zero, only the admin is updated,
        // and resetState still clears the watchman id.
        if (adminId.value != 0) {
            val targetAdminId = adminId.value
            // An admin missing from adminsState ends the call with no write and no reset, so the
            // pending type and the ids stay set.
            val currentAdmin = adminsState.value.find { it.id == targetAdminId } ?: return
            val updatedAdmin = currentAdmin.copy(userCommunicationType = selected)
            // Properties are re-read from the repository rather than rebuilt from the UI list, so
            // the other admins keep their stored entries. An empty flow or null value is parsed as
            // "{}".
            val rawJson = deviceRepository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
            val properties = gson.fromJson(rawJson, DeviceProperties::class.java)
            val allAdmins = properties.admins.toMutableList()
            // Removing every entry with the target id and then appending the copy leaves exactly
            // one entry and moves it to the end: ids [1, 2, 3] with target 2 become [1, 3, 2].
            allAdmins.removeAll { it.id == targetAdminId }
            allAdmins.add(updatedAdmin)
            // Only adminsJson is replaced through copy; every other field keeps its parsed value.
            val newProperties: DeviceProperties =
                properties.copy(adminsJson = Json.encodeToString(allAdmins))
            // The whole properties object is serialised back with Gson and stored under the device
            // id and type as one DeviceSpecificData record.
            val deviceSpecificData =
                DeviceSpecificData(deviceId, deviceType, gson.toJson(newProperties))
            deviceRepository.upsertDeviceSpecificData(deviceSpecificData)
            // The reset runs only after the upsert returns. If reading, parsing or writing throws,
            // the selection stays set.
            resetState()
            return
        }

        // Same steps as the admin branch, applied to watchmen and watchmenJson. This branch is
        // reached only when adminId is 0.
        if (watchmanId.value != 0) {
            val targetWatchmanId = watchmanId.value
            val currentWatchman = watchmanState.value.find { it.id == targetWatchmanId } ?: return
            val updatedWatchman = currentWatchman.copy(userCommunicationType = selected)
            val rawJson = deviceRepository.getPropertiesWithId(deviceId).firstOrNull() ?: "{}"
            val properties = gson.fromJson(rawJson, DeviceProperties::class.java)
            val allWatchman = properties.watchmen.toMutableList()
            allWatchman.removeAll { it.id == targetWatchmanId }
            allWatchman.add(updatedWatchman)
            val newProperties: DeviceProperties =
                properties.copy(watchmenJson = Json.encodeToString(allWatchman))
            val deviceSpecificData =
                DeviceSpecificData(deviceId, deviceType, gson.toJson(newProperties))
            deviceRepository.upsertDeviceSpecificData(deviceSpecificData)
            resetState()
            return
        }

        // Neither id is set, so the pending type is discarded without a write.
        resetState()
    }
}
