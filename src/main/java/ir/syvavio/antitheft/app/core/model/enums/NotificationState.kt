/*
 * Turns a string of 0/1 flags into a list of four notification states.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class NotificationState(val value: Int) {
    DISABLED(0),
    ENABLED(1);

    companion object {
        fun parse(stateString: String?): List<NotificationState> {
            // Only the first four characters are read, so "10110" gives ENABLED, DISABLED,
            // ENABLED, ENABLED; any character other than '1' counts as DISABLED.
            return if ((stateString != null) && (stateString.length >= 4)) {
                stateString.substring(0, 4).map {
                    when (it) {
                        '0' -> DISABLED
                        '1' -> ENABLED
                        else -> DISABLED
                    }
                }
            } else {
                // A null string or one shorter than four characters yields four DISABLED entries,
                // so callers always get exactly four states.
                List(4) { DISABLED }
            }
        }
    }
}
