/*
 * Maps flag 1 to ENABLED and any other integer, 0 included, to DISABLED, each carrying a display
 * label.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class SpeakerAlarmStatus(val value: Int, val text: String) {
    ENABLED(1, "فعال"),
    DISABLED(0, "غيرفعال");

    companion object {
        fun fromInt(value: Int): SpeakerAlarmStatus = entries.find { it.value == value }
            ?: DISABLED
    }
}
