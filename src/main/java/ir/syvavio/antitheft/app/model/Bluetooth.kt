package ir.syvavio.antitheft.app.model

import kotlinx.serialization.Serializable

/**
 * A Bluetooth entry with its id, name, MAC address and PIN.
 */
@Serializable
data class Bluetooth(
    val bId: Int? = null,
    val bName: String = "",
    val bMacAddress: String = "",
    val bPin: String = ""
)
