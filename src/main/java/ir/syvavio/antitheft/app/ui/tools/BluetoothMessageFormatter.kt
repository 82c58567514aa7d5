/*
 * Strips control characters other than carriage return, newline and tab from text meant for
 * display.
 */
package ir.syvavio.antitheft.app.ui.tools

/**
 * Only CRLF pairs become a newline, so a lone carriage return remains; whitespace at both ends is
 * then trimmed.
 */
fun String.toDisplayableBluetoothMessage(): String =
    filter { character ->
        character == '\r' ||
            character == '\n' ||
            character == '\t' ||
            !character.isISOControl()
    }
        .replace("\r\n", "\n")
        .trim()
