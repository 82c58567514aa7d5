/*
 * Declares a single top-level integer constant with no enclosing type.
 */
package ir.syvavio.antitheft.app.core.model.enums

const val SHOW_ALL_DEVICES = 1
