/*
 * Maps priority codes 1 to 3, HIGH down to LOW, to labeled entries; unknown codes give HIGH.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class UserPriority(val value: Int, val text: String) {
    HIGH(1, "زياد"),
    MID(2, "متوسط"),
    LOW(3, "کم");

    companion object {
        fun fromInt(value: Int): UserPriority = entries.find { it.value == value } ?: HIGH
    }
}
