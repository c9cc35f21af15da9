package chat

/** Sends a contact event [map] ({"type": ..., ...}) as "onContactChanged" on the contact handler's channel; [kind] names the event's source. */
class MapResultRunnable(@JvmField val handler: ContactEventHandler, @JvmField val map: Map<String, Any?>, @JvmField val kind: Int) : Runnable {
    override fun run() {
        handler.channel.send(null, map, "onContactChanged")
    }
}
