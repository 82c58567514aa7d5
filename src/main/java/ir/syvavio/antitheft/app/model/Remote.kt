/*
 * Immutable, kotlinx-serializable value holding a remote's id, name and status.
 */
package ir.syvavio.antitheft.app.model

import ir.syvavio.antitheft.app.core.model.enums.RemoteStatus
import kotlinx.serialization.Serializable

@Serializable
data class Remote(
    val id: Int,
    val name: String,
    val status: RemoteStatus
)
