/*
 * Two zone states, coded 1 for enabled and 0 for disabled.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ZoneStatus(val value: Int, val text: String) {
    ENABLED(1, "فعال"),
    DISABLED(0, "غيرفعال");

    companion object {
        /**
         * Any code other than 1 yields DISABLED.
         */
        fun fromInt(value: Int) = ZoneStatus.entries.find { it.value == value } ?: DISABLED
    }
}
