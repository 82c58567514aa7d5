/*
 * Holds a single numeric constant together with its Persian label.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class GUARANTEE(val value: Int, val text: String) {
    SMS_NUMBER(1000125126, "سرشماره سامانه پیامک گارانتی"),
}
