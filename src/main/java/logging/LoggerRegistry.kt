package logging

import android.util.Log

/** The app's logger; [get] returns its one instance. */
class LoggerRegistry private constructor() {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val instance = LoggerRegistry()

        @JvmStatic
        fun get(): LoggerRegistry = instance
    }
}
