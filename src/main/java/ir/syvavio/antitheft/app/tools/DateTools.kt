package ir.syvavio.antitheft.app.tools

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import saman.zamani.persiandate.PersianDate

/**
 * Converts the given English date to a Persian (Jalali) date string.
 *
 * @return A string representing the Persian date, "Invalid Date" if parsing yields no date,
 * or an "Error: ..." message if parsing fails.
 */
fun convertToPersianDate(englishDate: Date?): String {
    val format = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US)

    return try {
        val parsedDate = format.parse(englishDate.toString()) ?: return "Invalid Date"
        val persian = PersianDate(parsedDate.time)
        String.format(Locale.US, "%02d:%02d:%02d %04d/%02d/%02d",
            persian.hour, persian.minute, persian.second,
            persian.shYear, persian.shMonth, persian.shDay
        )
    } catch (e: Exception) {
        "Error: ${e.message}"
    }
}
