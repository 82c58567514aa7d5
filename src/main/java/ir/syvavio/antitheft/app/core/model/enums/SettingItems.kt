/*
 * Numbers the settings items by integer code, and because the declaration order differs from the
 * code order, value and ordinal are not interchangeable.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class SettingItems(val value: Int) {
    WIRELESS_ZONE(0),
    DATE_TIME(2),
    CONTACT_SETTINGS(4),
    ZONE_MODE(1),
    CALL_ORDER(3),
    ALARM_SETTINGS(5),
    CHARGE_SETTINGS(6);

    companion object {
        /**
         * Any code outside 0 to 6 returns WIRELESS_ZONE.
         */
        fun fromInt(i: Int): SettingItems =
            entries.firstOrNull { it.value == i } ?: WIRELESS_ZONE
    }
}
