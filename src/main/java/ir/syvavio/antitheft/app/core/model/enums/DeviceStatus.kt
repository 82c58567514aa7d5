/*
 * Maps a device status character to an entry; fromChar treats any character other than '1' or '2'
 * as INACTIVE.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class DeviceStatus(val value: Char) {
    INACTIVE('0'),
    ACTIVE('1'),
    HALF_ACTIVE('2');

    companion object {
        fun fromChar(value: Char): DeviceStatus {
            return entries.find { it.value == value } ?: INACTIVE
        }
    }
}
