package chat

import reply.ReplyResult

/** A [ChannelHandler] that answers method calls: a value is posted keyed by its method's name. */
open class FlutterResultPoster(channel: ChatChannel) : ChannelHandler(channel) {
    companion object {
        @JvmStatic
        fun post(task: Runnable) = runOnMainThread(task)

        /** Answers [result] with {[method]: [value]} on the main thread. */
        @JvmStatic
        fun postResult(result: ReplyResult?, value: Any?, method: String?) {
            post { result?.success(hashMapOf(method to value)) }
        }
    }
}
