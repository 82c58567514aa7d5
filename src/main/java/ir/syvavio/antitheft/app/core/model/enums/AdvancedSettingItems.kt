/*
 * Maps the integer codes of the advanced settings items to named entries; the codes do not follow
 * declaration order.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class AdvancedSettingItems(val value: Int) {
    REMOTE(0),
    ADMIN(2),
    RELAY(4),
    TIMER(1),
    LANGUAGE(3),
    ENABLE_SMART_ANSWERING(5),
    COLOR_THEME_SETTINGS(6);

    companion object {
        fun fromInt(value: Int): AdvancedSettingItems {
            // The lookup is by code, not by position, so fromInt(1) returns TIMER, and any unknown
            // code falls back to REMOTE.
            return entries.find { it.value == value } ?: REMOTE
        }
    }
}
