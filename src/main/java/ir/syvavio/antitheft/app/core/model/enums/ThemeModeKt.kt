@file:JvmName("ThemeModeKt")

package ir.syvavio.antitheft.app.core.model.enums

/**
 * This is the preferences key under which a ThemeMode value is saved.
 */
const val PREF_KEY_THEME_MODE = "theme_mode"
