package io.flutter.plugins.camera

import android.os.Handler
import reply.ReplyResult

/** A picture capture: the messenger [messenger] that answers it and the Dart side's pending result [result]. */
class PictureCaptureCallback(@JvmField val messenger: Messenger, @JvmField val result: ReplyResult) {
    /** Answers method results on [handler]'s thread. */
    class Messenger(@JvmField val handler: Handler) {
        fun sendError(result: ReplyResult, code: String, message: String?) {
            handler.post { result.error(code, message, null) }
        }
    }
}
