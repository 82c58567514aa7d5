/*
 * Zone list actions, looked up by value because ordinals differ from values.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ZonesListItems(val value: Int) {
    RENAME_ZONE(1),
    ZONE_MODE(0);

    companion object {
        /**
         * Unmatched values default to ZONE_MODE.
         */
        fun fromInt(value: Int) = ZonesListItems.entries.find { it.value == value } ?: ZONE_MODE
    }
}
