/*
 * Strips an Iranian mobile number down to its 10-digit national form, or returns null when the
 * result is not a valid mobile number.
 */
package ir.syvavio.antitheft.app.tools.text

class StringTools {
    fun normalizeAndValidateIranianPhoneNumber(phoneNumber: String): String? {
        // Keeps only digits and '+', so "+98 (912) 345-6789" becomes "+989123456789".
        var normalizedPhoneNumber = phoneNumber.replace(Regex("[^\\d+]"), "")
        normalizedPhoneNumber = when {
            normalizedPhoneNumber.startsWith("+98") -> normalizedPhoneNumber.substring(3)
            normalizedPhoneNumber.startsWith("0098") -> normalizedPhoneNumber.substring(4)
            // A bare "98" is removed only when at least 12 characters remain, so a local number
            // that happens to start with 98 is left alone.
            normalizedPhoneNumber.startsWith("98") && normalizedPhoneNumber.length >= 12 -> normalizedPhoneNumber.substring(
                2
            )

            normalizedPhoneNumber.startsWith("0") && normalizedPhoneNumber.length == 11 -> normalizedPhoneNumber.substring(
                1
            )
            else -> normalizedPhoneNumber
        }
        return if (isValidIranianMobileNumber(normalizedPhoneNumber)) {
            normalizedPhoneNumber
        } else {
            null
        }
    }

    private fun isValidIranianMobileNumber(phoneNumber: String): Boolean {
        // For example, "9123456789" passes: it has 10 digits, starts with 9, and its second digit
        // '1' is in the allowed set.
        return phoneNumber.length == 10 &&
                phoneNumber.startsWith("9") &&
                phoneNumber.getOrNull(1) in listOf('0', '1', '2', '3', '9')
    }
}
