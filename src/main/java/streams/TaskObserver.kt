package streams

import messaging.Messenger
import messaging.StreamListener

/** A named stream (event) channel over a [Messenger]. */
open class TaskObserver(@JvmField val messenger: Messenger, @JvmField val name: String) {
    fun setListener(listener: StreamListener?) = messenger.setStreamListener(name, listener)
}
