/*
 * Lists screen phases as plain constants, with no codes or conversion helpers.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ScreenState {
    SPLASH,
    CHECKING,
    REQUESTING,
    SUCCESS,
    NAVIGATING
}
