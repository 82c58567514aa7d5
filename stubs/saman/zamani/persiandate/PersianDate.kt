// Stand-in for the PersianDate library (served only from JitPack, which can't be reached here):
// the members tools/DateTools.kt calls, converting a moment to the Jalali (Solar Hijri) calendar
// in the phone's time zone.
package saman.zamani.persiandate

import java.util.Calendar

class PersianDate(timeInMillis: Long) {
    val hour: Int
    val minute: Int
    val second: Int
    val shYear: Int
    val shMonth: Int
    val shDay: Int

    init {
        val calendar = Calendar.getInstance().apply { this.timeInMillis = timeInMillis }
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        minute = calendar.get(Calendar.MINUTE)
        second = calendar.get(Calendar.SECOND)

        // Days since a fixed epoch, then whole 33-year cycles, 4-year groups and years.
        val gy = calendar.get(Calendar.YEAR)
        val gm = calendar.get(Calendar.MONTH) + 1
        val gd = calendar.get(Calendar.DAY_OF_MONTH)
        val daysBeforeMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 +
                gd + daysBeforeMonth[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        shYear = jy
        if (days < 186) {
            shMonth = 1 + days / 31
            shDay = 1 + days % 31
        } else {
            shMonth = 7 + (days - 186) / 30
            shDay = 1 + (days - 186) % 30
        }
    }
}
