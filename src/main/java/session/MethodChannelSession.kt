package session

import android.util.Log
import chat.ChatChannel

/** A session that calls the Dart side over [channel]; a null channel means the session is closed. */
class MethodChannelSession(@JvmField var channel: ChatChannel?) {
    fun log(level: LogLevel, message: String) {
        Log.println(level.priority, TAG, message)
    }

    companion object {
        const val TAG = "MethodChannelSession"
    }
}
