/*
 * Holds one user's uid plus active, admin and hasRemote flags.
 */
package ir.syvavio.antitheft.app.feature.jack.ui

data class JackUser(val uid: String, val isActive: Boolean, val isAdmin: Boolean, val hasRemote: Boolean)
