/*
 * Names the four connection states, with no code or label attached.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, ERROR
}
