package chat

/** Sends a group event [map] ({"type": ..., ...}) as "onGroupChanged" on the group handler's channel; [kind] names the event's source. */
class GroupFileEventRunnable(@JvmField val handler: GroupFileEventHandler, @JvmField val map: Map<String, Any?>, @JvmField val kind: Int) : Runnable {
    override fun run() {
        handler.channel.send(null, map, "onGroupChanged")
    }
}
