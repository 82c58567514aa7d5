/*
 * Serializable guarantee details. Both fields default to empty strings and also accept null.
 */
package ir.syvavio.antitheft.app.model

import kotlinx.serialization.Serializable

@Serializable
data class GuaranteeInfo(
    val guaranteeCode: String? = "",
    val registerDate: String? = ""
)
