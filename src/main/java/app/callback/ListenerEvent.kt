package app.callback

/** An event handed to each listener of a listener set. */
fun interface ListenerEvent {
    fun invoke(listener: Any?)
}
