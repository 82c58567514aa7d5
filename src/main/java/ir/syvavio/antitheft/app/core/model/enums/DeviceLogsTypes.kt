/*
 * Assigns the integer codes 0 to 4 to the device log categories; there is no reverse lookup from a
 * code.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class DeviceLogsTypes(val value: Int) {
    SMS_RECEIVED_LOGS(0),
    SMS_DELIVERED_LOGS(1),
    SMS_SENT_LOGS(2),
    SMS_PENDING_LOGS(3),
    JACK_LOGS(4),
}
