/*
 * Lists the report message types, each with an integer code from 0 to 10 and a Persian label for
 * display.
 */
package ir.syvavio.antitheft.app.core.model.enums

enum class ReportMessage(val value: Int,val text:String) {
    POWER_DOWN(0,"ارسال پيام قطعي برق"),
    BATTERY_ERROR(1,"ارسال پيام خطاي باتري"),
    SPEAKER_MESSAGE(2,"ارسال پيام قطعي اسپيکر"),
    GET_DEVICE_CHANGE_STATE(3,"ارسال پيام فعال سازي"),
    REMINDER_MESSAGE(4,"ارسال پيام يادآوري فعال سازي"),
    CHARGE_AMOUNT(5,"ارسال پيام ميزان شارژ"),
    SEND_MESSAGE_TO_DEVICE(6,"ارسال پيام به دستگاه"),
    SMART_ANSWER(7,"ارسال پيام پاسخگويي هوشمند"),
    RELAY_ACTIVATION_MESSAGE(8," تغییر وضعیت رله ها"),
    HIGH_LEVEL_ACCESS(9,"دسترسی به تغییرات سیستم"),
    SENDING_ALARM(10,"توقف هشدار");

    companion object {
        /**
         * Finds the entry by its code through a linear search of entries, and out-of-range codes
         * such as 11 or -1 return POWER_DOWN.
         */
        fun fromInt(i: Int): ReportMessage =
            entries.firstOrNull { it.value == i } ?: POWER_DOWN
    }
}
