/*
 * Pairs each zone operating mode with a code from 1 to 8 and a Persian display label.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ZoneMode(val value: Int, val text: String) {
    ACTIVE_MODE(1, "مود عادي"),
    HALF_ACTIVE_MODE(2, "مود نيمه فعال"),
    TWENTY_FOUR_MODE(3, "زون 24 ساعته"),
    FIRE_MODE(4, "مود فاير"),
    DELAY_MODE(5, "زون تاخيري"),
    HOLDUP_MODE(6, "مود Holdup"),
    DING_DONG_MODE(7, "مود دينگ دانگ"),
    DISABLED(8, "حالت غير فعال");

    companion object {
        /**
         * Unmatched codes such as 0 or 9 fall back to ACTIVE_MODE instead of failing.
         */
        fun fromInt(value: Int) = ZoneMode.entries.find { it.value == value } ?: ACTIVE_MODE
    }
}
