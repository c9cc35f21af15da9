// Stand-in for the chat SDK's log: writes to the Android log.
package com.hyphenate.util

import android.util.Log

object EMLog {
    @JvmStatic
    fun e(tag: String, message: String?) {
        Log.e(tag, message.toString())
    }
}
