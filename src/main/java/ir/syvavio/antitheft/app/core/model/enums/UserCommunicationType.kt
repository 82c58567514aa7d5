/*
 * Maps contact-mode codes to call or SMS options with labels; codes don't follow declaration
 * order, and unknown ones give CALL_SMS.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class UserCommunicationType(val value: Int, val text: String) {
    CALL_SMS(1, "تماس و پيامک"),
    CALL(3, "فقط تماس"),
    SMS(2, "فقط پيامک");

    companion object {
        fun fromInt(value: Int): UserCommunicationType = entries.find { it.value == value }
            ?: CALL_SMS
    }
}
