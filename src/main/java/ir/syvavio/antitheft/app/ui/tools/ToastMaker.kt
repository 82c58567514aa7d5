/*
 * Shows an Android toast from any calling thread by launching a coroutine on the main dispatcher.
 * The message can be any object and is shown through toString(). The toast is short unless
 * longShow is true.
 */
package ir.syvavio.antitheft.app.ui.tools

import android.content.Context
import android.widget.Toast
import ir.syvavio.antitheft.app.tools.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ToastMaker {
    fun show(
        context: Context, message: Any = "This part runs", longShow: Boolean = false
    ) {
        try {
            CoroutineScope(Dispatchers.Main).launch {
                if (longShow) Toast.makeText(
                    context, message.toString(), Toast.LENGTH_LONG
                )
                    .show()
                else Toast.makeText(
                    context, message.toString(), Toast.LENGTH_SHORT
                )
                    .show()
            }
        } catch (e: Exception) {
            // Writes the stack trace to the log file before rethrowing, so the caller still
            // receives the exception.
            Logger(context).logToFile(e.stackTraceToString())
            throw e
        }
    }
}
