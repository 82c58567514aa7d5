package ir.syvavio.antitheft.app.core.model.enums

// * نوع زمانسنج
enum class TimerType(val value: Int, val text: String) {
    SIREN_TIME(0, "تايــمر تاخيـــر آژيـــر"),            // * زمان تاخیر آژیر
    REMINDER_TIME(1, "تايــمر پيـــام يــادآوري"),       // * زمان تاخیر ارسال پیام یادآوری
    DINGDONG_TIME(2, "تايــمر مود ديــنگ‌دانگ"),       // * زمان مود دینگ‌دانگ
    ZONE_DELAY(3, "تايــمر زون تاخيـــري")              // زمان تاخیر زون
    ;

    companion object {
        /**
         * تبدیل مقدار عددی به نوع متناظر؛ در صورت نبود، SIREN_TIME
         * @param value
         */
        fun fromInt(value: Int): TimerType = entries.find { it.value == value } ?: SIREN_TIME
    }
}
