package ir.syvavio.antitheft.app.core.model.enums

// * وضعیت ارسال اس‌ام‌اس
enum class SmsStatus(val value: String) {
    SENT("Message sent successfully"),                  // پیام با موفقیت ارسال شد
    FAILED("Message failed to send"),
    DELIVERED("Message delivered"),
    NO_SERVICE("No service available"),                 // هیچ سرویس ارائه‌دهنده‌ای در دسترس نیست
    GENERIC_FAILURE("Generic failure occurred"),        // خطای عمومی رخ داده است
    NULL_PDU("PDU is empty"),                           // داده‌های پیام خالی هستند (PDU = Protocol Data Unit)
    RADIO_OFF("Radio is turned off"),                   // رادیو خاموش است و امکان ارسال پیام وجود ندارد
    DELIVERY_FAILED("Message delivery failed"),         // ارسال پیام به گیرنده ناموفق بود
    UNKNOWN_ERROR("Unknown error occurred"),             // خطای ناشناخته رخ داده است
}
