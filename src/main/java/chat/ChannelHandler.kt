package chat

import android.os.Handler
import android.os.Looper
import reply.ReplyResult

/** A part of the chat plugin that talks to the Dart side over [channel]; results and events go out on the main thread. */
open class ChannelHandler(@JvmField val channel: ChatChannel) {
    companion object {
        @JvmStatic
        fun runOnMainThread(task: Runnable) {
            Handler(Looper.getMainLooper()).post(task)
        }

        /** Answers [result] with the error [code] (as text) and [description], on the main thread. */
        @JvmStatic
        fun postError(result: ReplyResult?, code: Int, description: String?) {
            runOnMainThread { result?.error(code.toString(), description, null) }
        }
    }
}
