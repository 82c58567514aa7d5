package ir.syvavio.antitheft.app.core.model.enums

import androidx.appcompat.app.AppCompatDelegate

enum class ThemeMode(val value: Int) {
    /**
     * Theme mode will be changed according to OS theme
     */
    SYSTEM_DEFAULT(-1),

    /**
     * App theme will be set on light mode
     */
    LIGHT(AppCompatDelegate.MODE_NIGHT_NO),

    /**
     * App theme will be set on dark mode
     */
    DARK(AppCompatDelegate.MODE_NIGHT_YES);

    companion object {
        /**
         * استخراج مقدار بر اساس عدد
         * @param value
         */
        fun fromInt(value: Int): ThemeMode =
            entries.find { it.value == value } ?: SYSTEM_DEFAULT
    }
}

/**
 * This is the preferences key under which a ThemeMode value is saved.
 */
const val PREF_KEY_THEME_MODE = "theme_mode"
