/*
 * Pairs each relay mode with an integer code and a Persian display label, and codes other than 0
 * or 1 decode to PERMANENT.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class RelayMode(var value: Int,val text:String) {
    PERMANENT(0,"دائمي"),
    INSTANT(1,"لحظه\u200cاي");

    companion object {
        fun fromInt(i: Int): RelayMode =
            RelayMode.entries.firstOrNull { it.value == i } ?: PERMANENT
    }
}
