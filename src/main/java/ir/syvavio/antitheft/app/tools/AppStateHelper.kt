package ir.syvavio.antitheft.app.tools

import android.app.ActivityManager
import android.content.Context

/**
 * Helper to track application state
 */
object AppStateHelper {

    /**
     * Volatile so a value set on one thread is seen by readers on others; it is never derived from
     * ActivityManager, only set through setAppInForeground.
     */
    @Volatile
    private var isInForeground = false

    /**
     * Checks if the app is currently in foreground using ActivityManager
     */
    fun isAppInForeground(context: Context): Boolean {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The system may return null for the process list; that is treated as background.
            val runningAppProcesses = activityManager.runningAppProcesses ?: return false
            
            val packageName = context.packageName
            val pid = android.os.Process.myPid()
            
            for (processInfo in runningAppProcesses) {
                // Matching both pid and process name picks this app's main process entry, not a
                // secondary process sharing the package.
                if (processInfo.pid == pid && processInfo.processName == packageName) {
                    return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                }
            }
            false
        } catch (e: Exception) {
            // If we can't determine, assume app is not in foreground
            false
        }
    }

    /**
     * Manually sets the foreground state
     */
    fun setAppInForeground(inForeground: Boolean) {
        isInForeground = inForeground
    }

    /**
     * Gets the cached foreground state
     */
    fun isAppInForegroundCached(): Boolean {
        return isInForeground
    }
}
