/*
 * Maps theme codes 1 to 3 to labeled entries; any other code resolves to ONE.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class Theme(var value: Int, val text: String) {
    ONE(1, "تم ۱"),
    TWO(2, "تم ۲"),
    THREE(3, "تم ۳");

    companion object {
        fun fromInt(value: Int): Theme = entries.find { it.value == value } ?: ONE
    }
}
