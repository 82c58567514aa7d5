/*
 * Maps stored codes 1 to 4 to siren durations with labels; the code is a position rather than
 * minutes, and unknown codes give ONE_MINUTE.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class SirenTimes(val value: Int, val text: String) {
    ONE_MINUTE(1, "۱ دقیقه"),
    THREE_MINUTES(2, "۳ دقیقه"),
    FIVE_MINUTES(3, "۵ دقیقه"),
    TEN_MINUTES(4, "۱۰ دقیقه");

    companion object {
        fun fromInt(value: Int): SirenTimes = entries.find { it.value == value } ?: ONE_MINUTE
    }
}
