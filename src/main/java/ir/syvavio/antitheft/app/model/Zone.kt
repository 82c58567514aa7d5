package ir.syvavio.antitheft.app.model

import ir.syvavio.antitheft.app.core.model.enums.ZoneMode
import ir.syvavio.antitheft.app.core.model.enums.ZoneStatus
import ir.syvavio.antitheft.app.core.model.enums.ZoneType

import kotlinx.serialization.Serializable

/**
 * Serializable zone model.
 */
@Serializable
data class Zone(
    val id: Int,
    val name: String,
    val type: ZoneType,
    val mode: ZoneMode,
    val status: ZoneStatus,
)
