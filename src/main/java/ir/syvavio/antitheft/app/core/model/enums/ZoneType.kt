/*
 * Wired or wireless zone kind, coded 1 and 2.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ZoneType(val value: Int, val text: String) {
    WIRED(1, "سيمي"),
    WIRELESS(2, "بيسيم");

    companion object {
        /**
         * Unknown codes, including 0, resolve to WIRED.
         */
        fun fromInt(value: Int) = ZoneType.entries.find { it.value == value } ?: WIRED
    }
}
