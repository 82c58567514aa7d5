/*
 * Pairs the alarm enabling code with its Persian label; fromInt returns ENABLED only for 1 and
 * DISABLED for every other value.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class EnablingAlarmStatus(val value: Int, val text: String) {
    ENABLED(1, "فعال"),
    DISABLED(0, "غيرفعال");

    companion object {
        fun fromInt(value: Int): EnablingAlarmStatus {
            return entries.find { it.value == value } ?: DISABLED
        }
    }
}
