/*
 * Decodes a relay's state from a character where '1' means ON, and every other character, '0'
 * included, gives OFF.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class RelayState(val value: Char) {
    OFF('0'),
    ON('1');

    companion object {
        fun fromChar(c: Char): RelayState =
            RelayState.entries.firstOrNull { it.value == c } ?: OFF
    }
}
