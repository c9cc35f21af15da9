package messaging

import events.EventOutput

/** Starts and stops the events of a stream channel. */
interface StreamListener {
    fun onListen(arguments: Any?, events: EventOutput)

    fun onCancel()
}
