/*
 * Offers durations of one to six seconds with Persian labels, where each code equals its number of
 * seconds; fromInt maps codes outside 1..6, such as 0 or 7, to ONE_SEC.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class DingDongTimes(val value: Int, val text: String) {
    ONE_SEC(1, "۱ ثانیه"),
    TWO_SECS(2, "۲ ثانیه"),
    THREE_SECS(3, "۳ ثانیه"),
    FOUR_SECS(4, "۴ ثانیه"),
    FIVE_SECS(5, "۵ ثانیه"),
    SIX_SECS(6, "۶ ثانیه");

    companion object {
        fun fromInt(value: Int): DingDongTimes {
            return entries.find { it.value == value } ?: ONE_SEC
        }
    }
}
