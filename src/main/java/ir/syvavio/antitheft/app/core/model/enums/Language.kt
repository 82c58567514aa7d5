package ir.syvavio.antitheft.app.core.model.enums

enum class Language(val value: Int, val text: String) {
    PERSIAN(0, "فارسي"),
    ENGLISH(1, "انگليسي");

    companion object {
        /**
         * Unknown codes fall back to PERSIAN, which is the value 0 language.
         */
        fun fromInt(value: Int): Language {
            return entries.find { it.value == value } ?: PERSIAN
        }
    }
}
