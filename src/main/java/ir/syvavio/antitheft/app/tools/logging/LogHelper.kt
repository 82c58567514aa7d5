/*
 * Finds the name of the method that called getCallingFunctionName by walking a fresh stack trace.
 */
package ir.syvavio.antitheft.app.tools.logging

object LogHelper {
    fun getCallingFunctionName(): String? {
        synchronized(this) {
            val stackTraceElements = Throwable().stackTrace
            var callingMethod: String? = null
            for (element in stackTraceElements) {
                // Skips the frames of the trace capture and of this helper. The first other frame
                // is the caller, or null if none remains.
                if (element.methodName != "getStackTrace" && element.methodName != "getCallingFunctionName") {
                    callingMethod = element.methodName
                    break
                }
            }
            return callingMethod
        }
    }
}
