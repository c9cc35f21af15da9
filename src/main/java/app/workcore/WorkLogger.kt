/*
 * Filters log calls by comparing minLevel with android.util.Log's level constants, which rise from
 * VERBOSE to ASSERT. The shared instance from get starts at INFO, so debug messages are dropped
 * and error messages pass.
 */
package app.workcore

import android.util.Log

/** Logs the work's messages at [minLevel] (an android.util.Log level) and above. */
class WorkLogger(@JvmField var minLevel: Int) {
    fun debug(tag: String, message: String) {
        if (minLevel <= Log.DEBUG) Log.d(tag, message)
    }

    fun error(tag: String, message: String) {
        if (minLevel <= Log.ERROR) Log.e(tag, message)
    }

    fun errorWithCause(tag: String, message: String, cause: Throwable) {
        if (minLevel <= Log.ERROR) Log.e(tag, message, cause)
    }

    companion object {
        private val logger = WorkLogger(Log.INFO)

        @JvmStatic
        fun get() = logger
    }
}
