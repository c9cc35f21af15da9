package io.flutter.plugins.camera

import android.os.Handler
import reply.ReplyResult

/** A picture capture: the messenger [h] that answers it and the Dart side's pending result [z]. */
class i_2(@JvmField val h: Messenger, @JvmField val z: ReplyResult) {
    /** Answers method results on [handler]'s thread. */
    class Messenger(@JvmField val handler: Handler) {
        fun sendError(result: ReplyResult, code: String, message: String?) {
            handler.post { result.error(code, message, null) }
        }
    }
}
