/*
 * Pairs the reminder alarm's on/off state with an integer code and a Persian label, and any code
 * other than 1 or 0 decodes to DISABLED.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ReminderAlarmStatus(val value: Int,val text:String) {
    ENABLED(1,"فعال"),
    DISABLED(0,"غيرفعال");

    companion object {
        fun fromInt(i: Int): ReminderAlarmStatus =
            ReminderAlarmStatus.entries.firstOrNull { it.value == i } ?: DISABLED
    }
}
