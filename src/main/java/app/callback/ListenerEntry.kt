package app.callback

/** A listener in a listener set, with the event flags recorded for it since the last flush. */
class ListenerEntry(@JvmField val listener: Any?) {
    @JvmField var released = false
    @JvmField val flags = LinkedHashSet<Int>()
    @JvmField var eventPending = false
}
