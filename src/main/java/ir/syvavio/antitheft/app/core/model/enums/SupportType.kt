package ir.syvavio.antitheft.app.core.model.enums

/**
 * Codes start at 0 and run in declaration order.
 */
enum class SupportType(val value: Int, val text: String) {
    ABOUT_US(0, "درباره ما"),
    INSTALLER_INFO(1, "اطلاعات نصاب"),
    GUARANTEE_SERIAL(2, "فعال‌سازی گارانتی"),
    HELP(3, "راهنمای دستگاه"),
    ;

    companion object {
        /**
         * تبدیل مقدار عددی به نوع متناظر؛ در صورت نبود، ABOUT_US
         * @param value
         */
        fun fromInt(value: Int): SupportType = entries.find { it.value == value }
            ?: ABOUT_US
    }
}
