/*
 * Pairs the setting for whether a call or an SMS goes first with its Persian label; fromInt yields
 * SMS_FIRST only for 2, otherwise CALL_FIRST.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class CallPriority(val value: Int, val text: String) {
    CALL_FIRST(1, "اول تماس و سپس پیامک"),
    SMS_FIRST(2, "اول پیامک و سپس تماس");

    companion object {
        fun fromInt(value: Int): CallPriority {
            return entries.find { it.value == value } ?: CALL_FIRST
        }
    }
}
