package ir.syvavio.antitheft.app.model

import ir.syvavio.antitheft.app.core.model.enums.RelayMode
import ir.syvavio.antitheft.app.core.model.enums.RelayState
import kotlinx.serialization.Serializable

/**
 * A relay's id (1 to 3) and the name the user gave it.
 */
@Serializable
data class Relay(
    val id: Int,
    val name: String
)

/**
 * A relay with its state and mode as read from the device's full state.
 */
data class RelayInfo(
    val relay: Relay,
    val active: RelayState,
    val mode: RelayMode
)
