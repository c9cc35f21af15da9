package chat

import messaging.MethodChannelWrapper
import messaging.Messenger
import reply.ReplyResult

/** The chat plugin's method channel. */
open class ChatChannel(messenger: Messenger, name: String) : MethodChannelWrapper(messenger, name) {
    /** Calls [method] on the Dart side with [arguments]; [reply] gets the answer when given. */
    fun send(reply: ReplyResult?, arguments: Any?, method: String?) = invoke(reply, arguments, method!!)
}
