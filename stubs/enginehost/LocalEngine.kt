// Stand-in for the Flutter engine, which can't be had here: carries method calls, replies and stream events
// in-process between the plugins' channels and a Dart side played by the caller (the README's example, the tests).
package enginehost

import events.EventOutput
import messaging.Messenger
import messaging.MethodCallData
import messaging.MethodHandler
import messaging.StreamListener
import reply.ReplyResult

class LocalEngine : Messenger {
    private val handlers = HashMap<String, MethodHandler>()
    private val listeners = HashMap<String, StreamListener>()
    private val listening = HashSet<String>()

    /** The calls that the app made on the Dart side, in order. */
    @JvmField val toDart = ArrayList<DartCall>()

    class DartCall(val channel: String, val method: String, val arguments: Any?, val reply: ReplyResult?)

    /** What the Dart side gets back for one call. */
    class Reply : ReplyResult {
        var answered = 0
        var value: Any? = null
        var errorCode: String? = null
        var errorMessage: String? = null
        var notImplemented = false

        override fun success(result: Any?) {
            answered++
            value = result
        }

        override fun error(code: String, message: String?, details: Any?) {
            answered++
            errorCode = code
            errorMessage = message
        }

        override fun notImplemented() {
            answered++
            notImplemented = true
        }

        override fun toString() = when {
            answered == 0 -> "(no reply yet)"
            notImplemented -> "notImplemented"
            errorCode != null -> "error $errorCode: $errorMessage"
            else -> "success $value"
        }
    }

    /** The events that one stream subscription received. */
    class Events : EventOutput {
        val values = ArrayList<Any?>()

        override fun success(event: Any?) {
            values.add(event)
        }
    }

    override fun setMethodHandler(channel: String, handler: MethodHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun setStreamListener(channel: String, listener: StreamListener?) {
        // Removing a listener only removes it: onCancel comes from the Dart side's cancel alone.
        if (listener == null) {
            listeners.remove(channel)
            listening.remove(channel)
        } else listeners[channel] = listener
    }

    override fun send(channel: String, method: String, arguments: Any?, reply: ReplyResult?) {
        toDart.add(DartCall(channel, method, arguments, reply))
    }

    /** Calls [method] on [channel] from the Dart side; a channel without a handler answers notImplemented. */
    fun call(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        val handler = handlers[channel]
        if (handler == null) reply.notImplemented() else handler.onMethodCall(MethodCallData(method, arguments), reply)
        return reply
    }

    /** Subscribes to the stream [channel] from the Dart side. */
    fun listen(channel: String, arguments: Any? = null): Events {
        val events = Events()
        checkNotNull(listeners[channel]) { "no stream on $channel" }.onListen(arguments, events)
        listening.add(channel)
        return events
    }

    /** Ends the Dart side's subscription to [channel]; without an active one, nothing happens. */
    fun cancel(channel: String) {
        if (listening.remove(channel)) listeners[channel]?.onCancel()
    }
}
