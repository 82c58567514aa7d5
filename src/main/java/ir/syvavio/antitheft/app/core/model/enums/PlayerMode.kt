/*
 * Lists the player's playback states, with no codes or conversion attached.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class PlayerMode {
    PLAYING,
    PAUSED,
    STOPPED
}
