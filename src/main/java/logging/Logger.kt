/*
 * Sends warnings straight to Android's Log at warning level, keeping the caller's tag.
 */
package logging

import android.util.Log

/** The app's log. */
object Logger {
    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
