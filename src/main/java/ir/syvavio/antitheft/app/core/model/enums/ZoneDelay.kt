/*
 * Pairs each zone delay setting with a numeric code from 0 to 9 and a Persian display label.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ZoneDelay(val value: Int, val text: String) {
    FIVE_SEC(0, "۵ ثانیه"),
    TEN_SEC(1, "۱۰ ثانیه"),
    TWENTY_SEC(2, "۲۰ ثانیه"),
    THIRTY_SEC(3, "۳۰ ثانیه"),
    ONE_MINUTE(4, "۱ دقیقه"),
    THREE_MINUTES(5, "۳ دقیقه"),
    FIVE_MINUTES(6, "۵ دقیقه"),
    TEN_MINUTES(7, "۱۰ دقیقه"),
    THIRTY_MINUTES(8, "۳۰ دقیقه"),
    FORTY_FIVE_MINUTES(9, "۴۵ دقیقه");

    companion object {
        /**
         * Returns the entry whose code matches; an unknown code such as 12 falls back to FIVE_SEC.
         */
        fun fromInt(value: Int) = ZoneDelay.entries.find { it.value == value } ?: FIVE_SEC
    }
}
