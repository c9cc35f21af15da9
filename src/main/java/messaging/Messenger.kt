package messaging

import reply.ReplyResult

/** Carries method calls and stream subscriptions between named channels and the Dart side. */
interface Messenger {
    fun setMethodHandler(channel: String, handler: MethodHandler?)

    fun setStreamListener(channel: String, listener: StreamListener?)

    /** Calls [method] on the Dart side of [channel]; [reply], when given, gets Dart's answer. */
    fun send(channel: String, method: String, arguments: Any?, reply: ReplyResult?)
}
