/*
 * Refreshes a formatted date string once a second while a dialog flag stays true.
 */
package ir.syvavio.antitheft.app.feature.device.ui

import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

suspend fun tickFormattedDate(
    dialogState: MutableState<Boolean>,
    dateFormat: SimpleDateFormat,
    formattedDate: MutableState<String>
) {
    // The flag is checked only after each delay, so stopping can lag up to one second.
    while (dialogState.value) {
        formattedDate.value = dateFormat.format(Date())
        delay(1000.milliseconds)
    }
}
