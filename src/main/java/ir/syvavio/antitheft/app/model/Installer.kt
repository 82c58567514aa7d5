package ir.syvavio.antitheft.app.model

import kotlinx.serialization.Serializable

/**
 * The installer's name and phone, stored with the device's properties.
 */
@Serializable
data class Installer(
    val name: String? = "",
    val phone: String? = ""
)
