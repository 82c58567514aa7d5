/*
 * Maps free-form device status text, in English or Persian, to one of a fixed set of message
 * kinds, each of which also carries display text in both languages. Each entry's two strings go
 * through the shared latinAndPersian helper once, when the enum is initialized, and fromValue runs
 * incoming text through the same helper before comparing. fromValue tries its rules in a fixed
 * order: alarm phrases first, then relay keyword sets by source, then whole-string regexes for
 * numbered remotes, then prefix checks, and last exact equality with an entry's stored text. The
 * first rule that matches decides the result, so moving a branch changes which kind some messages
 * get.
 */
package ir.syvavio.antitheft.app.core.model.enums

import ir.syvavio.antitheft.app.core.ui.tools.text.LatinAndPersian

/**
 * One helper instance serves both the entry initializers below and every fromValue call; being
 * internal, other code in the module can reach the same instance.
 */
internal val latinAndPersian = LatinAndPersian()

@Suppress("EnumEntryName")
enum class DeviceMessageType(
    en: String,
    fa: String
) {
    // Each entry gets raw English and Persian text; the constructor parameters are not properties,
    // so only the normalized copies declared after the entries can be read. Several entries share
    // English text, e.g. DEVICE_ACTIVATED and DEVICE_ACTIVATED_BT both start from "device is
    // activated", so English input alone cannot tell them apart.
    RY1_OFF(
        en = "ry۱=off",
        fa = "رله ۱ خاموش"
    ),
    RY1_ON(
        en = "ry۱=on",
        fa = "رله ۱ روشن"
    ),
    RY2_OFF(
        en = "ry۲=off",
        fa = "رله ۲ خاموش"
    ),
    RY2_ON(
        en = "ry۲=on",
        fa = "رله ۲ روشن"
    ),
    RY3_OFF(
        en = "ry۳=off",
        fa = "رله ۳ خاموش"
    ),
    RY3_ON(
        en = "ry۳=on",
        fa = "رله ۳ روشن"
    ),

    RY1_ACTIVATED_BY_KEYBOARD(
        en = "Relay ۱ was activated by keyboard",
        fa = "رله ۱ با کیبرد فعال شد"
    ),
    RY1_DEACTIVATED_BY_KEYBOARD(
        en = "Relay ۱ was deactivated by keyboard",
        fa = "رله ۱ با کیبرد غیر فعال شد"
    ),
    RY1_ACTIVATED_BY_REMOTE(
        en = "Relay ۱ was activated by remote control",
        fa = "رله ۱ با ریموت فعال شد"
    ),
    RY1_DEACTIVATED_BY_REMOTE(
        en = "Relay ۱ was deactivated by remote control",
        fa = "رله ۱ با ریموت غیر فعال شد"
    ),
    RY1_ACTIVATED_BY_BLUETOOTH(
        en = "Relay ۱ was activated by Bluetooth",
        fa = "رله ۱ با بلوتوث فعال شد"
    ),
    RY1_DEACTIVATED_BY_BLUETOOTH(
        en = "Relay ۱ was deactivated by Bluetooth",
        fa = "رله ۱ با بلوتوث غیر فعال شد"
    ),

    RY2_ACTIVATED_BY_KEYBOARD(
        en = "Relay ۲ was activated by keyboard",
        fa = "رله ۲ با کیبرد فعال شد"
    ),
    RY2_DEACTIVATED_BY_KEYBOARD(
        en = "Relay ۲ was deactivated by keyboard",
        fa = "رله ۲ با کیبرد غیر فعال شد"
    ),
    RY2_ACTIVATED_BY_REMOTE(
        en = "Relay ۲ was activated by remote control",
        fa = "رله ۲ با ریموت فعال شد"
    ),
    RY2_DEACTIVATED_BY_REMOTE(
        en = "Relay ۲ was deactivated by remote control",
        fa = "رله ۲ با ریموت غیر فعال شد"
    ),
    RY2_ACTIVATED_BY_BLUETOOTH(
        en = "Relay ۲ was activated by Bluetooth",
        fa = "رله ۲ با بلوتوث فعال شد"
    ),
    RY2_DEACTIVATED_BY_BLUETOOTH(
        en = "Relay ۲ was deactivated by Bluetooth",
        fa = "رله ۲ با بلوتوث غیر فعال شد"
    ),

    RY3_ACTIVATED_BY_KEYBOARD(
        en = "Relay ۳ was activated by keyboard",
        fa = "رله ۳ با کیبرد فعال شد"
    ),
    RY3_DEACTIVATED_BY_KEYBOARD(
        en = "Relay ۳ was deactivated by keyboard",
        fa = "رله ۳ با کیبرد غیر فعال شد"
    ),
    RY3_ACTIVATED_BY_REMOTE(
        en = "Relay ۳ was activated by remote control",
        fa = "رله ۳ با ریموت فعال شد"
    ),
    RY3_DEACTIVATED_BY_REMOTE(
        en = "Relay ۳ was deactivated by remote control",
        fa = "رله ۳ با ریموت غیر فعال شد"
    ),
    RY3_ACTIVATED_BY_BLUETOOTH(
        en = "Relay ۳ was activated by Bluetooth",
        fa = "رله ۳ با بلوتوث فعال شد"
    ),
    RY3_DEACTIVATED_BY_BLUETOOTH(
        en = "Relay ۳ was deactivated by Bluetooth",
        fa = "رله ۳ با بلوتوث غیر فعال شد"
    ),

    DEVICE_ACTIVATED(
        en = "device is activated",
        fa = "دستگاه فعال شد"
    ),
    DEVICE_DISABLED(
        en = "device is disabled",
        fa = "دستگاه غير فعال شد"
    ),
    DEVICE_PARTSET(
        en = "device is PARTSET".lowercase(),
        fa = "دستگاه نيمه فعال شد"
    ),

    DEVICE_ACTIVATED_BY_REMOTE(
        en = "device is activated by remote",
        fa = "دستگاه توسط ريموت فعال شد"
    ),
    DEVICE_DISABLED_BY_REMOTE(
        en = "device is disabled by remote",
        fa = "دستگاه توسط ريموت غير فعال شد"
    ),
    DEVICE_PARTSET_BY_REMOTE(
        en = "device is PARTSET by remote".lowercase(),
        fa = "دستگاه توسط ريموت نيمه فعال شد"),

    DEVICE_ACTIVATED_BT(
        en = "device is activated",
        fa = "دستگاه با بلوتوث فعال شد"
    ),
    DEVICE_DISABLED_BT(
        en = "device is disabled",
        fa = "دستگاه با بلوتوث غير فعال شد"
    ),
    DEVICE_PARTSET_BT(
        en = "device is PARTSET".lowercase(),
        fa = "دستگاه با بلوتوث نيمه فعال شد"
    ),

    SETTINGS_APPLIED(
        en = "Settings applied",
        fa = "تنظيمات اعمال شد"
    ),
    SETTINGS_ERROR(
        en = "Settings Error",
        fa = "خطا در تنظيمات"
    ),
    SENDING_DATA_TO_SERVER(
        en = "Sending data to server",
        fa = "در حال ارسال اطلاعات به سامانه"
    ),

    ALARM_TRIGGER(
        en = "zone alarm triggered",
        fa = "هشدار فعال شدن زون"
    );

    // Computed once at enum initialization; the fallback in fromValue compares input against these
    // lower-cased, so the on/off and settings entries are reachable only when their stored text
    // equals the normalized input exactly.
    val en:String=latinAndPersian.normalizeArabicToPersian(en)
    val fa:String=latinAndPersian.normalizeArabicToPersian(fa)
    companion object {
        // Returns null for null input and for text no rule recognizes. The input is trimmed and
        // lower-cased before the two helper calls, so surrounding spaces or capitals never block a
        // match; every later test is a contains, a regex or a prefix check on that one normalized
        // string.
        fun fromValue(value: String?): DeviceMessageType? {
            // Blank input is not rejected here; it fails every contains, regex and prefix test and
            // ends at the fallback.
            if (value == null) return null
            // engToPersian runs first and normalizeArabicToPersian on its result, while the
            // entries' stored text passes only through normalizeArabicToPersian.
            val normalizedMessage = latinAndPersian.normalizeArabicToPersian(
                latinAndPersian.engToPersian(value.trim().lowercase())
            )
            // Alarm detection runs before everything else, so text holding both زون and هشدار, or
            // any listed English phrase, is ALARM_TRIGGER even if it also names a relay. "zone
            // alarm triggered", the entry's own English text, stops here, as does "warning
            // movement in" followed by anything.
            if (normalizedMessage.contains("هشدار فعال شدن زون") ||
                normalizedMessage.contains("آلارم فعال شد") ||
                (normalizedMessage.contains("زون") && normalizedMessage.contains("هشدار")) ||
                normalizedMessage.contains("warning movement in") ||
                normalizedMessage.contains("zone alarm") ||
                normalizedMessage.contains("alarm triggered")
            ) {
                return ALARM_TRIGGER
            }
            // Keyboard
            return when {
                (normalizedMessage.contains("relay 1")||normalizedMessage.contains("relay ۱")) && normalizedMessage.contains("keyboard") && normalizedMessage.contains("deactivated") -> {
                    // Within each relay and source the deactivated test must come before the
                    // activated one: "deactivated" contains "activated", and غیر فعال شد ends with
                    // فعال شد, so with the order swapped "relay 1 was deactivated by keyboard"
                    // would pass the activated test and give RY1_ACTIVATED_BY_KEYBOARD.
                    RY1_DEACTIVATED_BY_KEYBOARD
                }
                (normalizedMessage.contains("رله ۱")) && normalizedMessage.contains("کیبرد") && normalizedMessage.contains("غیر فعال شد") -> {
                    // Each result has an English test and a Persian test; the English one accepts
                    // relay followed by either digit form, the Persian one only رله followed by
                    // the digit form written here.
                    RY1_DEACTIVATED_BY_KEYBOARD
                }

                (normalizedMessage.contains("relay 1")||normalizedMessage.contains("relay ۱")) && normalizedMessage.contains("keyboard") && normalizedMessage.contains("activated") -> {
                    // Trace: "Relay 1 was Activated by Keyboard" lower-cases to text with relay, a
                    // digit 1 in either form, keyboard and activated but not deactivated, so the
                    // branch above fails and this one returns RY1_ACTIVATED_BY_KEYBOARD.
                    RY1_ACTIVATED_BY_KEYBOARD
                }
                (normalizedMessage.contains("رله ۱")) && normalizedMessage.contains("کیبرد") && normalizedMessage.contains("فعال شد") -> {
                    RY1_ACTIVATED_BY_KEYBOARD
                }

                // Remote
                ( normalizedMessage.contains("relay 1")||normalizedMessage.contains("relay ۱"))&& normalizedMessage.contains("remote") && normalizedMessage.contains("deactivated") -> {
                    // Sources are tested keyboard, then remote, then Bluetooth, so a message
                    // naming two sources takes the first of them in that order.
                    RY1_DEACTIVATED_BY_REMOTE
                }
                (normalizedMessage.contains("رله ۱")) && normalizedMessage.contains("ریموت") && normalizedMessage.contains("غیر فعال شد") -> {
                    RY1_DEACTIVATED_BY_REMOTE
                }

                ( normalizedMessage.contains("relay 1")||normalizedMessage.contains("relay ۱"))&& normalizedMessage.contains("remote") && normalizedMessage.contains("activated") -> {
                    RY1_ACTIVATED_BY_REMOTE
                }
                (normalizedMessage.contains("رله ۱")) && normalizedMessage.contains("ریموت") && normalizedMessage.contains("فعال شد") -> {
                    RY1_ACTIVATED_BY_REMOTE
                }

                // Bluetooth
                ( normalizedMessage.contains("relay 1")||normalizedMessage.contains("relay ۱"))&& normalizedMessage.contains("bluetooth") && normalizedMessage.contains("deactivated") -> {
                    RY1_DEACTIVATED_BY_BLUETOOTH
                }
                (normalizedMessage.contains("رله ۱"))&& normalizedMessage.contains("بلوتوث") && normalizedMessage.contains("غیر فعال شد") -> {
                    RY1_DEACTIVATED_BY_BLUETOOTH
                }
                ( normalizedMessage.contains("relay 1")||normalizedMessage.contains("relay ۱")) && normalizedMessage.contains("bluetooth") && normalizedMessage.contains("activated") -> {
                    RY1_ACTIVATED_BY_BLUETOOTH
                }
                (normalizedMessage.contains("رله ۱"))&& normalizedMessage.contains("بلوتوث") && normalizedMessage.contains("فعال شد") -> {
                    RY1_ACTIVATED_BY_BLUETOOTH
                }

                // ==========================================================
                // RELAY 2
                // ==========================================================

                // Keyboard
                ( normalizedMessage.contains("relay 2")||normalizedMessage.contains("relay ۲")) && normalizedMessage.contains("keyboard") && normalizedMessage.contains("deactivated") -> {
                    // A message naming a relay but none of keyboard, remote or Bluetooth, or their
                    // Persian words, matches no relay branch and goes on to the device checks and
                    // then the fallback.
                    RY2_DEACTIVATED_BY_KEYBOARD
                }
                (normalizedMessage.contains("رله ۲")) && normalizedMessage.contains("کیبرد") && normalizedMessage.contains("غیر فعال شد") -> {
                    RY2_DEACTIVATED_BY_KEYBOARD
                }
                ( normalizedMessage.contains("relay 2")||normalizedMessage.contains("relay ۲")) && normalizedMessage.contains("keyboard") && normalizedMessage.contains("activated") -> {
                    RY2_ACTIVATED_BY_KEYBOARD
                }
                (normalizedMessage.contains("رله ۲")) && normalizedMessage.contains("کیبرد") && normalizedMessage.contains("فعال شد") -> {
                    RY2_ACTIVATED_BY_KEYBOARD
                }

                // Remote
                ( normalizedMessage.contains("relay 2")||normalizedMessage.contains("relay ۲")) && normalizedMessage.contains("remote") && normalizedMessage.contains("deactivated") -> {
                    RY2_DEACTIVATED_BY_REMOTE
                }
                (normalizedMessage.contains("رله ۲")) && normalizedMessage.contains("ریموت") && normalizedMessage.contains("غیر فعال شد") -> {
                    RY2_DEACTIVATED_BY_REMOTE
                }
                ( normalizedMessage.contains("relay 2")||normalizedMessage.contains("relay ۲")) && normalizedMessage.contains("remote") && normalizedMessage.contains("activated") -> {
                    RY2_ACTIVATED_BY_REMOTE
                }
                (normalizedMessage.contains("رله ۲")) && normalizedMessage.contains("ریموت") && normalizedMessage.contains("فعال شد") -> {
                    RY2_ACTIVATED_BY_REMOTE
                }

                // Bluetooth
                ( normalizedMessage.contains("relay 2")||normalizedMessage.contains("relay ۲")) && normalizedMessage.contains("bluetooth") && normalizedMessage.contains("deactivated") -> {
                    RY2_DEACTIVATED_BY_BLUETOOTH
                }
                (normalizedMessage.contains("رله ۲")) && normalizedMessage.contains("بلوتوث") && normalizedMessage.contains("غیر فعال شد") -> {
                    RY2_DEACTIVATED_BY_BLUETOOTH
                }
                ( normalizedMessage.contains("relay 2")||normalizedMessage.contains("relay ۲")) && normalizedMessage.contains("bluetooth") && normalizedMessage.contains("activated") -> {
                    RY2_ACTIVATED_BY_BLUETOOTH
                }
                (normalizedMessage.contains("رله ۲")) && normalizedMessage.contains("بلوتوث") && normalizedMessage.contains("فعال شد") -> {
                    RY2_ACTIVATED_BY_BLUETOOTH
                }

                // ==========================================================
                // RELAY 3
                // ==========================================================

                // Keyboard
                ( normalizedMessage.contains("relay 3")||normalizedMessage.contains("relay ۳")) && normalizedMessage.contains("keyboard") && normalizedMessage.contains("deactivated") -> {
                    RY3_DEACTIVATED_BY_KEYBOARD
                }
                (normalizedMessage.contains("رله ۳")) && normalizedMessage.contains("کیبرد") && normalizedMessage.contains("غیر فعال شد") -> {
                    RY3_DEACTIVATED_BY_KEYBOARD
                }
                ( normalizedMessage.contains("relay 3")||normalizedMessage.contains("relay ۳")) && normalizedMessage.contains("keyboard") && normalizedMessage.contains("activated") -> {
                    RY3_ACTIVATED_BY_KEYBOARD
                }
                (normalizedMessage.contains("رله ۳")) && normalizedMessage.contains("کیبرد") && normalizedMessage.contains("فعال شد") -> {
                    RY3_ACTIVATED_BY_KEYBOARD
                }

                // Remote
                ( normalizedMessage.contains("relay 3")||normalizedMessage.contains("relay ۳")) && normalizedMessage.contains("remote") && normalizedMessage.contains("deactivated") -> {
                    RY3_DEACTIVATED_BY_REMOTE
                }
                (normalizedMessage.contains("رله ۳")) && normalizedMessage.contains("ریموت") && normalizedMessage.contains("غیر فعال شد") -> {
                    // Trace: رله ۳ با ریموت غیر فعال شد fails every relay 1 and relay 2 test,
                    // skips relay 3 keyboard because it lacks کیبرد, and is caught here, giving
                    // RY3_DEACTIVATED_BY_REMOTE.
                    RY3_DEACTIVATED_BY_REMOTE
                }
                ( normalizedMessage.contains("relay 3")||normalizedMessage.contains("relay ۳")) && normalizedMessage.contains("remote") && normalizedMessage.contains("activated") -> {
                    RY3_ACTIVATED_BY_REMOTE
                }
                (normalizedMessage.contains("رله ۳")) && normalizedMessage.contains("ریموت") && normalizedMessage.contains("فعال شد") -> {
                    RY3_ACTIVATED_BY_REMOTE
                }

                // Bluetooth
                ( normalizedMessage.contains("relay 3")||normalizedMessage.contains("relay ۳")) && normalizedMessage.contains("bluetooth") && normalizedMessage.contains("deactivated") -> {
                    RY3_DEACTIVATED_BY_BLUETOOTH
                }
                (normalizedMessage.contains("رله ۳")) && normalizedMessage.contains("بلوتوث") && normalizedMessage.contains("غیر فعال شد") -> {
                    RY3_DEACTIVATED_BY_BLUETOOTH
                }
                ( normalizedMessage.contains("relay 3")||normalizedMessage.contains("relay ۳")) && normalizedMessage.contains("bluetooth") && normalizedMessage.contains("activated") -> {
                    RY3_ACTIVATED_BY_BLUETOOTH
                }
                (normalizedMessage.contains("رله ۳")) && normalizedMessage.contains("بلوتوث") && normalizedMessage.contains("فعال شد") -> {
                    RY3_ACTIVATED_BY_BLUETOOTH
                }

                // Regex.matches needs the whole string to match, so any trailing text after the
                // remote number makes this branch fail. A message like "device is activated by
                // remote 3 now" that misses here still falls through to the startsWith branch below
                // and becomes DEVICE_ACTIVATED.
                Regex("device is activated by remote \\p{Nd}+").matches(normalizedMessage) ||
                        Regex("دستگاه با ریموت \\p{Nd}+ فعال شد").matches(normalizedMessage)-> {
                    // \p{Nd}+ takes one or more decimal digits, so "device is activated by remote
                    // 12" matches; with no number after remote the regex fails and the startsWith
                    // branch below yields DEVICE_ACTIVATED instead.
                    DEVICE_ACTIVATED_BY_REMOTE
                }

                // The Persian patterns expect the number between ریموت and the verb, as in دستگاه
                // با ریموت ۲ غیر فعال شد; the entries' own Persian text uses توسط and has no
                // number, so it does not fit these patterns and can only be matched by the
                // fallback.
                Regex("device is disabled by remote \\p{Nd}+").matches(normalizedMessage) ||
                        Regex("دستگاه با ریموت \\p{Nd}+ غیر فعال شد").matches(normalizedMessage)-> {
                    DEVICE_DISABLED_BY_REMOTE
                }

                // normalizedMessage is lower-case, and its digits are Persian, so the patterns are
                // too and take any decimal digit.
                Regex("device is partset by remote \\p{Nd}+").matches(normalizedMessage) ||
                        Regex("دستگاه با ریموت \\p{Nd}+ نیمه فعال شد").matches(normalizedMessage)-> {
                    DEVICE_PARTSET_BY_REMOTE
                }

                // Prefix checks come after the regexes so numbered remote messages are claimed
                // there first; any other text starting with the phrase, including the Bluetooth
                // entries' shared English text, becomes the plain kind.
                normalizedMessage.startsWith("device is activated") ||
                        normalizedMessage.startsWith("دستگاه فعال شد") -> {
                    DEVICE_ACTIVATED
                }

                // "device is disabled by remote" with no number lands here as DEVICE_DISABLED,
                // since the regex above needs digits.
                normalizedMessage.startsWith("device is disabled") ||
                        normalizedMessage.startsWith("دستگاه غیر فعال شد") -> {
                    DEVICE_DISABLED
                }

                // The literal is lower-cased because normalizedMessage is; compared as written,
                // with capitals, this prefix could never match.
                normalizedMessage.startsWith("device is PARTSET".lowercase()) ||
                        normalizedMessage.startsWith("دستگاه نیمه فعال شد") -> {
                    DEVICE_PARTSET
                }

                else -> {
                    // Reached only when no rule above matched; for example "Settings Applied"
                    // becomes "settings applied" and, if the helpers leave it unchanged, equals
                    // SETTINGS_APPLIED.en lower-cased. Entries are scanned in declaration order,
                    // so when two share text the earlier one wins, and with no equal entry the
                    // result is null.
                    entries.firstOrNull {
                        // Both sides are lower-cased because the stored en and fa keep their
                        // original case, e.g. "Settings Error", while normalizedMessage was
                        // lower-cased before normalization.
                        normalizedMessage == it.en.lowercase() ||
                                normalizedMessage == it.fa.lowercase()
                    }
                }
            }
        }
    }
}
