/*
 * Pairs the device kind code with its Persian label; fromInt returns JACK only for 1, else
 * ANTI_THEFT.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class DeviceType(val value: Int, val text: String) {
    ANTI_THEFT(0, "دزدگیر"),
    JACK(1, "جک درب");

    companion object {
        fun fromInt(value: Int): DeviceType {
            return entries.find { it.value == value } ?: ANTI_THEFT
        }
    }
}
