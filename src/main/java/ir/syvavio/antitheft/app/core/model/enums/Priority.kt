/*
 * Converts a character code to SMS-first ('0') or call-first ('1') ordering, and any other
 * character gives SMS_FIRST.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class Priority(val value: Char) {
    SMS_FIRST('0'),
    CALL_FIRST('1');

    companion object {
        fun fromChar(c: Char): Priority =
            entries.firstOrNull { it.value == c } ?: SMS_FIRST
    }
}
