/*
 * Holds one device's settings as an immutable, serializable record. The lists of relays, zones,
 * remotes, admins and watchmen, and the Bluetooth record, are stored as JSON strings and decoded
 * again on every read, falling back to the companion's defaults. Many status, mode and
 * notification values are packed into one 59-character state string; the typed getters read fixed
 * offsets in it, and updateDeviceState writes positions looked up in propertyIndexMap, so the two
 * must stay in step. Every update method returns a new copy with the changed field and lastSync
 * set to now, leaving the receiver untouched.
 */
package ir.syvavio.antitheft.app.model

import ir.syvavio.antitheft.app.core.model.enums.DeviceStatus
import ir.syvavio.antitheft.app.core.model.enums.Language
import ir.syvavio.antitheft.app.core.model.enums.NotificationState
import ir.syvavio.antitheft.app.core.model.enums.Priority
import ir.syvavio.antitheft.app.core.model.enums.RelayMode
import ir.syvavio.antitheft.app.core.model.enums.RelayState
import ir.syvavio.antitheft.app.core.model.enums.RemoteStatus
import ir.syvavio.antitheft.app.core.model.enums.UserCommunicationType
import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZoneStatus
import ir.syvavio.antitheft.app.core.model.enums.ZoneType

import java.util.Date
import java.util.Locale

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// --- ذخیره تمام پروپرتی‌ها از جمله مقادیر ساختار یافته به صورت JSON ---
@Serializable
data class DeviceProperties(
    val simCardNumber: String,
    val selectedSimSlot: Int,
    val selectedOperator: String,
    val selectedIcon: String,
    val pin: String,

    val installer: Installer? = null,

    val userNumber: String? = null,
    val userPin: String? = null,

    @Contextual
    val lastSync: Date? = null,

    val fullDeviceState: String? = null, // 59-digit string // مقدار یکپارچه

    val zonesJson: String? = null,
    val remotesJson: String? = null,
    val adminsJson: String? = null,
    val watchmenJson: String? = null,
    val bJson: String? = null,

    val remoteNumber: Int? = null,
    val guaranteeInfo: GuaranteeInfo? = null, // گارانتی
    val relaysJson: String? = null
) {
    /**
     * Decoded on each access. When relaysJson is null, the defaults are encoded and decoded again,
     * giving the same three relays. Any exception, including malformed stored JSON, also yields
     * the defaults, so the next update that re-encodes this list stores defaults in place of the
     * unreadable value.
     */
    val relays: List<Relay>
        get() = try {
            Json.decodeFromString<List<Relay>>(
                relaysJson ?: Json.encodeToString(defaultRelays())
            )
        } catch (e: Exception) {
            defaultRelays()
        }

    /**
     * Always has exactly three entries, found by id 1, 2 and 3 rather than by position, with a
     * fixed fallback label when a relay with that id is absent.
     */
    val relayNames: Array<String>
        get() = arrayOf(
            relays.find { it.id == 1 }?.name ?: "\u0631\u0644\u0640\u0640\u0640\u0640\u0647 1",
            relays.find { it.id == 2 }?.name ?: "\u0631\u0644\u0640\u0640\u0640\u0640\u0647 2",
            relays.find { it.id == 3 }?.name ?: "\u0631\u0644\u0640\u0640\u0640\u0640\u0647 3",
        )

    /**
     * Unlike relayNames, its length follows the decoded list, so missing relays or extra ids
     * change the size; entries are ordered by id.
     */
    val relayNamesList: List<String>
        get() = relays.sortedBy { it.id }.map { it.name }

    /**
     * Only the entry with a matching id is renamed; an unknown id re-encodes the unchanged list
     * but still refreshes lastSync. If relaysJson was null, the defaults are now stored
     * explicitly.
     */
    fun updateRelayName(id: Int, newName: String): DeviceProperties {
        val updated = relays.map { if (it.id == id) it.copy(name = newName) else it }
        val encoded = Json.encodeToString(updated)
        return this.copy(relaysJson = encoded, lastSync = Date())
    }

    // --- پراپرتی‌های raw فقط مقدار عددی دارند ---
    fun updateRelayState(relayId: Int, newState: RelayState): DeviceProperties {
        // Turns the relay id into a propertyIndexMap key; for example relay 2 gives
        // "relay2Active", which is index 3 of the state string.
        val property = when (relayId) {
            1 -> "relay1Active"
            2 -> "relay2Active"
            3 -> "relay3Active"
            else -> throw IllegalArgumentException("Invalid relay ID: $relayId")
        }
        // The single-index branch of updateDeviceState keeps only the first character of the
        // value's string form.
        return updateDeviceState(property, newState.value.toString())
    }

    fun updateRelayMode(relayId: Int, newMode: RelayMode): DeviceProperties {
        // Mode keys are the even positions 2, 4 and 6, right after each relay's active flag.
        val property = when (relayId) {
            1 -> "relay1Mode"
            2 -> "relay2Mode"
            3 -> "relay3Mode"
            else -> throw IllegalArgumentException("Invalid relay ID: $relayId")
        }
        return updateDeviceState(property, newMode.value.toString())
    }

    /**
     * Pairs each decoded relay with its active state and mode read from the state string; a stored
     * relay id outside 1..3 makes this getter throw.
     */
    val relayInfos: List<RelayInfo>
        get() = relays.map { relay ->
            when (relay.id) {
                1 -> RelayInfo(relay, relay1Active, relay1Mode)
                2 -> RelayInfo(relay, relay2Active, relay2Mode)
                3 -> RelayInfo(relay, relay3Active, relay3Mode)
                else -> throw IllegalArgumentException("Invalid relay id: ${relay.id}")
            }
        }

    /**
     * Same decode-or-default pattern; the defaults hold 26 zones, with ids 1..6 wired and 7..26
     * wireless.
     */
    val zones: List<Zone>
        get() = try {
            Json.decodeFromString<List<Zone>>(
                zonesJson ?: Json.encodeToString(defaultZones())
            )
        } catch (e: Exception) {
            defaultZones()
        }

    /**
     * Touches only the installer; the state string and JSON fields keep their values.
     */
    fun updateInstaller(newInstaller: Installer): DeviceProperties {
        return this.copy(installer = newInstaller, lastSync = Date())
    }

    /**
     * newZone replaces the whole entry, and its own id is not compared with id, so the stored id
     * becomes whatever newZone carries. An id with no match leaves the list as it is; nothing is
     * appended.
     */
    fun updateZone(id: Int, newZone: Zone): DeviceProperties {
        val updated = zones.map { if (it.id == id) newZone else it }
        val encoded = Json.encodeToString(updated)
        return this.copy(zonesJson = encoded, lastSync = Date())
    }

    /**
     * Defaults to ten disabled remotes with ids 1..10.
     */
    val remotes: List<Remote>
        get() = try {
            Json.decodeFromString<List<Remote>>(
                remotesJson ?: Json.encodeToString(defaultRemotes())
            )
        } catch (e: Exception) {
            defaultRemotes()
        }

    /**
     * Matching works like updateZone: whole-entry replacement, no append for an unknown id.
     */
    fun updateRemote(id: Int, newRemote: Remote): DeviceProperties {
        val updated = remotes.map { if (it.id == id) newRemote else it }
        val encoded = Json.encodeToString(updated)
        return this.copy(remotesJson = encoded, lastSync = Date())
    }

    /**
     * Defaults to four admins with ids 1..4.
     */
    val admins: List<AdminUser>
        get() = try {
            Json.decodeFromString<List<AdminUser>>(
                adminsJson ?: Json.encodeToString(defaultAdminUsers())
            )
        } catch (e: Exception) {
            defaultAdminUsers()
        }

    /**
     * Replaces the single admin whose id matches.
     */
    fun updateAdmins(id: Int, newAdmin: AdminUser): DeviceProperties {
        val updated = admins.map { if (it.id == id) newAdmin else it }
        val encoded = Json.encodeToString(updated)
        return this.copy(adminsJson = encoded, lastSync = Date())
    }

    /**
     * Defaults to six watchmen with ids 1..6.
     */
    val watchmen: List<WatchmanUser>
        get() = try {
            Json.decodeFromString<List<WatchmanUser>>(
                watchmenJson ?: Json.encodeToString(defaultWatchmanUsers())
            )
        } catch (e: Exception) {
            defaultWatchmanUsers()
        }

    /**
     * Replaces the single watchman whose id matches.
     */
    fun updateWatchmans(id: Int, newWatchman: WatchmanUser): DeviceProperties {
        val updated = watchmen.map { if (it.id == id) newWatchman else it }
        val encoded = Json.encodeToString(updated)
        return this.copy(watchmenJson = encoded, lastSync = Date())
    }

    /**
     * A single object rather than a list; a null or unreadable bJson gives Bluetooth() with its
     * default values.
     */
    val bluetooth: Bluetooth
        get() = try {
            Json.decodeFromString<Bluetooth>(
                bJson ?: Json.encodeToString(defaultBluetooth())
            )
        } catch (e: Exception) {
            defaultBluetooth()
        }

    /**
     * Only bId, bName, bMacAddress and bPin come from newBluetooth; any other field keeps its
     * value from the currently decoded record.
     */
    fun updateBluetooth(newBluetooth: Bluetooth): DeviceProperties {
        val updated = bluetooth.copy(
            bId = newBluetooth.bId,
            bName = newBluetooth.bName,
            bMacAddress = newBluetooth.bMacAddress,
            bPin = newBluetooth.bPin
        )
        val encoded = Json.encodeToString(updated)
        return this.copy(bJson = encoded, lastSync = Date())
    }

    /**
     * Shared defaults and the layout of the state string.
     */
    companion object {
        /**
         * An Int marks one character and an inclusive IntRange a span. Together they cover
         * positions 0..58 once each, matching the 59-character length. Getters use substring with
         * an exclusive end, so 7..10 here matches substring(7, 11). The map is typed Any, so
         * updateDeviceState branches on the runtime type.
         */
        internal val propertyIndexMap: Map<String, Any> = mapOf(
            "deviceStatus" to 0,
            "relay1Active" to 1,
            "relay1Mode" to 2,
            "relay2Active" to 3,
            "relay2Mode" to 4,
            "relay3Active" to 5,
            "relay3Mode" to 6,
            "powerFailureNotifications" to (7..10),
            "batteryNotifications" to (11..14),
            "speakerNotifications" to (15..18),
            "deviceAlarmNotifications" to (19..22),
            "activationReminders" to (23..26),
            "chargeAmountMessage" to (27..30),
            "messagePermission" to (31..34),
            "smartResponse" to (35..38),
            "language" to 39,
            "priority" to 40,
            "signalStrength" to (41..42),
            "addedWirelessZones" to (43..44),
            "addedRemotes" to (45..46),
            "relayActivationMessage" to (47..50),
            "highLevelAccess" to (51..54),
            "sendingAlarm" to (55..58)
        )

        /**
         * Builds a fresh list on every call.
         */
        fun defaultRelays(): List<Relay> =
            listOf(
                Relay(1, "\u0631\u0644\u0640\u0640\u0640\u0640\u0647 1"),
                Relay(2, "\u0631\u0644\u0640\u0640\u0640\u0640\u0647 2"),
                Relay(3, "\u0631\u0644\u0640\u0640\u0640\u0640\u0647 3")
            )

        /**
         * Wireless names use a two-digit counter formatted with Locale.US, so the digits stay
         * ASCII whatever the device locale. For example idx 3 gives "03" for the zone with id 9.
         */
        fun defaultZones(): List<Zone> =
            // ۱. شش زون سیمی با اسم‌های مشخص
            (1..6).map { idx ->
                Zone(
                    id = idx,
                    name = "زون سیمی $idx",
                    type = ZoneType.WIRED,
                    mode = ZoneMode.ACTIVE_MODE,
                    status = ZoneStatus.ENABLED
                )
            } +
                    // ۲. بیست زون بی‌سیم با اسم‌های متفاوت
                    (1..20).map { idx ->
                        Zone(
                            id = idx + 6,
                            name = "زون بیسیم ${String.format(Locale.US, "%02d", idx)}",
                            type = ZoneType.WIRELESS,
                            mode = ZoneMode.HALF_ACTIVE_MODE,
                            status = ZoneStatus.DISABLED
                        )
                    }

        fun defaultRemotes(): List<Remote> =
            (1..10).map {
                Remote(
                    id = it,
                    name = "ریموت $it",
                    status = RemoteStatus.DISABLED
                )
            }

        /**
         * Admins start with a null password and CALL_SMS communication.
         */
        fun defaultAdminUsers(): List<AdminUser> =
            (1..4).map {
                AdminUser(
                    id = it,
                    name = "مدیر $it",
                    password = null,
                    userCommunicationType = UserCommunicationType.CALL_SMS
                )
            }

        /**
         * Watchmen start the same way as admins, with a null password and CALL_SMS.
         */
        fun defaultWatchmanUsers(): List<WatchmanUser> =
            (1..6).map {
                WatchmanUser(
                    id = it,
                    name = "مخاطب هشدار $it",
                    password = null,
                    userCommunicationType = UserCommunicationType.CALL_SMS
                )
            }

        fun defaultBluetooth(): Bluetooth {
            return Bluetooth()
        }

        fun defaultInstaller(): Installer {
            return Installer()
        }

        /**
         * Returns null for an unknown name, which updateDeviceState treats as a no-op.
         */
        fun getPropertyIndex(propertyName: String): Any? = propertyIndexMap[propertyName]
    }

    // رشته‌ی وضعیت کامل دستگاه، تکمیل‌شده تا ۵۹ کاراکتر با '0'
    val safeFullDeviceState: String
        get() {
            // padEnd only lengthens: "1" becomes "1" followed by 58 zeros, null becomes 59 zeros,
            // and a longer string is returned unchanged. Every getter recomputes this string.
            val expectedLength = 59
            val safeString = fullDeviceState?.padEnd(expectedLength, '0') ?: ("0".repeat(expectedLength))
            return safeString
        }

    // --- getterها ---
    val deviceStatus: DeviceStatus
        get() = DeviceStatus.fromChar(safeFullDeviceState[0])

    /**
     * Odd positions 1, 3 and 5 hold active flags. Mode characters go through digitToInt, which
     * throws IllegalArgumentException on a non-digit.
     */
    val relay1Active: RelayState
        get() = RelayState.fromChar(safeFullDeviceState[1])
    val relay1Mode: RelayMode
        get() = RelayMode.fromInt(safeFullDeviceState[2].digitToInt())
    val relay2Active: RelayState
        get() = RelayState.fromChar(safeFullDeviceState[3])
    val relay2Mode: RelayMode
        get() = RelayMode.fromInt(safeFullDeviceState[4].digitToInt())
    val relay3Active: RelayState
        get() = RelayState.fromChar(safeFullDeviceState[5])
    val relay3Mode: RelayMode
        get() = RelayMode.fromInt(safeFullDeviceState[6].digitToInt())

    /**
     * Each four-character span is handed whole to NotificationState.parse.
     */
    val powerFailureNotifications: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(7, 11))
    val batteryNotifications: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(11, 15))
    val speakerNotifications: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(15, 19))
    val deviceAlarmNotifications: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(19, 23))
    val activationReminders: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(23, 27))
    val chargeAmountMessage: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(27, 31))
    val messagePermission: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(31, 35))
    val smartResponse: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(35, 39))
    val language: Language
        get() {
            // Unlike the relay modes, a non-digit character here does not throw; it falls back to
            // Language.fromInt(0).
            val char = safeFullDeviceState[39]
            val digit = char.toString().toIntOrNull()
            return Language.fromInt(digit ?: 0)
        }
    val priority: Priority
        get() = Priority.fromChar(safeFullDeviceState[40])
    /**
     * A two-digit decimal: "07" gives 7 and padded zeros give 0, but non-digit characters make
     * toInt throw NumberFormatException.
     */
    val signalStrength: Int
        get() = safeFullDeviceState.substring(41, 43).toInt()
    /**
     * Stored under the key "addedWirelessZones" in propertyIndexMap.
     */
    val wZonesNumbers: Int
        get() = safeFullDeviceState.substring(43, 45).toInt()
    /**
     * Stored under the key "addedRemotes".
     */
    val remotesNumbers: Int
        get() = safeFullDeviceState.substring(45, 47).toInt()
    /**
     * These last three spans fill positions 47..58, ending at the final index of the 59.
     */
    val relayActivationMessage: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(47, 51))
    val highLevelAccess: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(51, 55))
    val sendingAlarm: List<NotificationState>
        get() = NotificationState.parse(safeFullDeviceState.substring(55, 59))

    /**
     * متد عمومی برای آپدیت fullDeviceState.
     * @param propertyName نام ثابت پراپرتی (مثلاً "deviceStatus", "powerFailureNotifications" و ...)
     * @param newValue مقدار جدید (به صورت رشته)
     * @return نمونه جدیدی از DeviceProperties با fullDeviceState بروز شده.
     */
    fun updateDeviceState(propertyName: String, newValue: String): DeviceProperties {
        // Works on the padded copy, so after any write a shorter stored string comes back at a
        // full 59 characters.
        val stateArray = safeFullDeviceState.toCharArray()
        // An unknown name returns the receiver itself, without refreshing lastSync.
        val indexOrRange = getPropertyIndex(propertyName) ?: return this

        // A range write needs an exact length. For example "powerFailureNotifications" with "1010"
        // overwrites positions 7..10, but "101" writes nothing and still returns a copy with a new
        // lastSync.
        when (indexOrRange) {
            is IntRange -> {
                // برای پراپرتی‌های بازه‌ای: فقط مقداری به طول همان بازه نوشته می‌شود
                if (newValue.length == indexOrRange.count()) {
                    // Writes exactly as many characters as the range holds, starting at
                    // range.first, so a four-character range such as 7..10 takes four and the
                    // two-character count 45..46 takes two.
                    for (i in newValue.indices) {
                        val stateIndex = indexOrRange.first + i
                        if (stateIndex < stateArray.size && i < newValue.length) {
                            stateArray[stateIndex] = newValue[i]
                        }
                    }
                }
            }

            is Int -> {
                // Only the first character is stored; an empty value skips the write.
                if (indexOrRange < stateArray.size && newValue.isNotEmpty()) {
                    stateArray[indexOrRange] = newValue[0]
                }
            }

            else -> return this
        }

        // Any known property reaches this point even when nothing was written, so lastSync always
        // advances for known names.
        val newState = String(stateArray)
        return this.copy(fullDeviceState = newState, lastSync = Date())
    }
}
