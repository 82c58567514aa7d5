/*
 * Gives the remote's enabled or disabled status an integer code and a Persian label, and any code
 * but 1 or 0 decodes to DISABLED.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class RemoteStatus(val value: Int,val text: String) {
    ENABLED(1,"فعال"),
    DISABLED(0,"غيرفعال");

    companion object {
        fun fromInt(i: Int): RemoteStatus =
            RemoteStatus.entries.firstOrNull { it.value == i } ?: DISABLED
    }
}
