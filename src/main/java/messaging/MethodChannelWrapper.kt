package messaging

import reply.ReplyResult

/** A named method channel over a [Messenger]. */
open class MethodChannelWrapper(@JvmField val messenger: Messenger, @JvmField val name: String) {
    fun setHandler(handler: MethodHandler?) = messenger.setMethodHandler(name, handler)

    /** Calls [method] on the Dart side with [arguments]; [reply] gets the answer when given. */
    fun invoke(reply: ReplyResult?, arguments: Any?, method: String) = messenger.send(name, method, arguments, reply)
}
