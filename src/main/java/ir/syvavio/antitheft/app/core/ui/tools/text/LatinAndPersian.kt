/*
 * Rewrites text character by character through three fixed lookup tables, one for letter forms and
 * one for each digit direction. Both conversions first pass input through the letter table and
 * then through their own digit table, so letters are replaced in either direction. Unmapped
 * characters pass through unchanged, so the output has as many characters as the input.
 */
package ir.syvavio.antitheft.app.core.ui.tools.text

class LatinAndPersian {
    /**
     * Only the ten ASCII digits are keys here.
     */
    private val engToPersianMap = mapOf(
        '0' to '\u06f0', '1' to '\u06f1', '2' to '\u06f2', '3' to '\u06f3', '4' to '\u06f4',
        '5' to '\u06f5', '6' to '\u06f6', '7' to '\u06f7', '8' to '\u06f8', '9' to '\u06f9'
    )

    /**
     * Twenty keys fold onto ten ASCII digits, so converting a digit here and back again need not
     * restore the original character.
     */
    private val persianToEngMap = mapOf(
        '\u06f0' to '0', '\u06f1' to '1', '\u06f2' to '2', '\u06f3' to '3', '\u06f4' to '4',
        '\u06f5' to '5', '\u06f6' to '6', '\u06f7' to '7', '\u06f8' to '8', '\u06f9' to '9',
        '\u0660' to '0', '\u0661' to '1', '\u0662' to '2', '\u0663' to '3', '\u0664' to '4',
        '\u0665' to '5', '\u0666' to '6', '\u0667' to '7', '\u0668' to '8', '\u0669' to '9'
    )

    /**
     * Several keys share one target, so this replacement cannot be undone.
     */
    private val arabicToPersianMap = mapOf(
        '\u064a' to '\u06cc', '\u0643' to '\u06a9', '\u0649' to '\u06cc',
        '\ufe81' to '\u0622', '\ufe8d' to '\u0627', '\ufe8f' to '\u0628', '\ufe93' to '\u0629', '\ufe95' to '\u062a',
        '\ufe99' to '\u062b', '\ufe9d' to '\u062c', '\ufea1' to '\u062d', '\ufea5' to '\u062e', '\ufea9' to '\u062f',
        '\ufeab' to '\u0630', '\ufead' to '\u0631', '\ufeaf' to '\u0632', '\ufeb1' to '\u0633', '\ufeb5' to '\u0634',
        '\ufeb9' to '\u0635', '\ufebd' to '\u0636', '\ufec1' to '\u0637', '\ufec5' to '\u0638', '\ufec9' to '\u0639',
        '\ufecd' to '\u063a', '\ufed1' to '\u0641', '\ufed5' to '\u0642', '\ufed9' to '\u06a9', '\ufedd' to '\u0644',
        '\ufee1' to '\u0645', '\ufee5' to '\u0646', '\ufee9' to '\u0647', '\ufeed' to '\u0648', '\ufeef' to '\u06cc',
        '\ufef1' to '\u06cc'
    )

    // Normalize Arabic characters to Persian equivalents
    fun normalizeArabicToPersian(input: String): String {
        return input.map { char ->
            arabicToPersianMap[char] ?: char
        }.joinToString("")
    }

    // Convert English numerals and Arabic characters to Persian
    fun engToPersian(input: String): String {
        // No letter key is also a digit key, so normalizing first leaves the digit conversion
        // unaffected.
        val normalizedInput = normalizeArabicToPersian(input)
        return normalizedInput.map { char ->
            engToPersianMap[char] ?: char
        }.joinToString("")
    }

    // Convert Persian and Arabic numerals to English numerals
    fun persianToEng(input: String): String {
        val normalizedInput = normalizeArabicToPersian(input)
        // An empty input yields an empty string.
        return normalizedInput.map { char ->
            persianToEngMap[char] ?: char
        }.joinToString("")
    }
}
