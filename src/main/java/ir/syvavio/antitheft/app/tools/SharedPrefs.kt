/*
 * Wraps one private SharedPreferences file with typed get and set calls for strings, booleans,
 * ints and floats. Each call opens the file from the Context it is given, so no state is kept
 * between calls and they can run in any order. A null Context makes a setter do nothing and a
 * getter return its default. Any exception is written to the Logger file and then thrown again.
 */
package ir.syvavio.antitheft.app.tools

import android.content.Context
import androidx.core.content.edit

import ir.syvavio.antitheft.app.tools.logging.Logger

object SharedPrefs {
    /**
     * Every getter and setter uses this one file name, so each key lives in a single shared store.
     */
    private const val PREFS_NAME = "app_preferences"

    fun setString(key: String?, value: String?, context: Context?) {
        try {
            // The core-ktx edit block applies the change without committing synchronously, so the
            // write is queued rather than confirmed when this returns.
            context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit {
                putString(key, value)
            }
        } catch (e: Exception) {
            // The exception is logged before it is rethrown, so callers still see the original
            // failure.
            Logger(context!!).logToFile(e.stackTraceToString())
            throw e
        }
    }

    fun getString(key: String?, context: Context?): String? {
        try {
            // A missing key returns the four-letter string "null", not a Kotlin null; a Kotlin
            // null comes back only when context is null.
            return context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                ?.getString(key, "null")
        } catch (e: Exception) {
            Logger(context!!).logToFile(e.stackTraceToString())
            throw e
        }
    }

    fun setBoolean(key: String?, value: Boolean, context: Context?) {
        try {
            context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit {
                putBoolean(key, value)
            }
        } catch (e: Exception) {
            Logger(context!!).logToFile(e.stackTraceToString())
            throw e
        }
    }

    fun getBoolean(key: String?, context: Context?): Boolean {
        try {
            // The let returns true only for a stored true; a stored false, a missing key or a null
            // context all reach the false below.
            context?.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE
            )?.getBoolean(key, false)?.let { if (it) return true }
            return false
        } catch (e: Exception) {
            Logger(context!!).logToFile(e.stackTraceToString())
            throw e
        }
    }

    fun setInt(key: String?, value: Int, context: Context?) {
        try {
            context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit {
                putInt(key, value)
            }
        } catch (e: Exception) {
            Logger(context!!).logToFile(e.stackTraceToString())
            throw e
        }
    }

    fun getInt(key: String?, context: Context?): Int {
        try {
            // A missing key and a null context both give 0, so a stored zero looks the same as an
            // absent value.
            return context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                ?.getInt(key, 0) ?: 0
        } catch (e: Exception) {
            Logger(context!!).logToFile(e.stackTraceToString())
            throw e
        }
    }

    fun setFloat(key: String?, value: Float, context: Context?) {
        try {
            context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)?.edit {
                putFloat(key, value)
            }
        } catch (e: Exception) {
            Logger(context!!).logToFile(e.stackTraceToString())
            throw e
        }
    }

    fun getFloat(key: String?, context: Context?): Float {
        try {
            return context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                ?.getFloat(key, 0f) ?: 0f
        } catch (e: Exception) {
            Logger(context!!).logToFile(e.stackTraceToString())
            throw e
        }
    }

}
