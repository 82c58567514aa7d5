/*
 * Appends a text log to a timestamped file in a folder under the shared Downloads directory, then
 * shows a crash message toast. logToFile builds the file name and asks createTirajehLogsDirectory
 * for the folder. That method returns null when external storage isn't mounted. logToFile then
 * writes the text plus a newline, and write failures only go to Logcat.
 */
package ir.syvavio.antitheft.app.tools.logging

import android.content.Context
import android.os.Environment
import android.util.Log
import ir.syvavio.antitheft.app.R
import ir.syvavio.antitheft.app.ui.tools.ToastMaker
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Logger(private val context: Context) {
    fun logToFile(log: String) {
        // Names have second resolution, and the file opens in append mode, so calls within the
        // same second add to one file.
        val fileName = "log_${
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        }.txt"

        val tirajehLogsDir = createTirajehLogsDirectory()
        if (tirajehLogsDir != null) {
            val file = File(tirajehLogsDir, fileName)
            try {
                FileOutputStream(file, true).use { fos ->
                fos.write(log.toByteArray())
                fos.write("\n".toByteArray())
                }
                // The toast is shown only after a successful write.
                ToastMaker.show(context, context.getString(R.string.crashMessage))
            } catch (e: IOException) {
                Log.e("Logger", "File write failed: $e")
            }
        } else {
            Log.e("Logger", "Failed to create Tirajeh Logs directory")
        }
    }

    private fun createTirajehLogsDirectory(): File? {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED)
            return null
        val tirajehLogsDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "Saba Tasvir Logs"
        )
        if (!tirajehLogsDir.exists()) {
            try {
                tirajehLogsDir.mkdirs()
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
        }
        return tirajehLogsDir
    }
}
