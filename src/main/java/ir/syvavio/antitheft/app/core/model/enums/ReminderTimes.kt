/*
 * Lists reminder intervals from one to twenty hours, each with a two-digit zero-padded string code
 * and a Persian label written with Persian digits.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ReminderTimes(val value: String, val text: String) {
    ONE_HOUR("01","۱ ساعت"),
    TWO_HOURS("02","۲ ساعت"),
    THREE_HOURS("03","۳ ساعت"),
    FOUR_HOURS("04","۴ ساعت"),
    FIVE_HOURS("05","۵ ساعت"),
    SIX_HOURS("06","۶ ساعت"),
    SEVEN_HOURS("07","۷ ساعت"),
    EIGHT_HOURS("08","۸ ساعت"),
    NINE_HOURS("09","۹ ساعت"),
    TEN_HOURS("10","۱۰ ساعت"),
    ELEVEN_HOURS("11","۱۱ ساعت"),
    TWELVE_HOURS("12","۱۲ ساعت"),
    THIRTEEN_HOURS("13","۱۳ ساعت"),
    FOURTEEN_HOURS("14","۱۴ ساعت"),
    FIFTEEN_HOURS("15","۱۵ ساعت"),
    SIXTEEN_HOURS("16","۱۶ ساعت"),
    SEVENTEEN_HOURS("17","۱۷ ساعت"),
    EIGHTEEN_HOURS("18","۱۸ ساعت"),
    NINETEEN_HOURS("19","۱۹ ساعت"),
    TWENTY_HOURS("20","۲۰ ساعت");

    companion object {
        /**
         * The match is an exact string comparison, so "1" or "21" matches no entry and returns
         * ONE_HOUR, and callers must pass the padded form such as "01".
         */
        fun fromString(string: String): ReminderTimes {
            return entries.firstOrNull { it.value == string } ?: ONE_HOUR
        }
    }
}
