/*
 * Maps user-kind codes 1 and 2 to labeled entries; any other code resolves to ADMIN.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class UserType(val value: Int, val text: String) {
    ADMIN(1, "مدير"),
    WATCHMAN(2, "مخاطب هشدار");

    companion object {
        fun fromInt(value: Int): UserType = entries.find { it.value == value } ?: ADMIN
    }
}
