package chat

/** Sends a chat room event [map] ({"type": ..., ...}) as "onChatRoomChanged" on the room listener's channel; [kind] names the event's source. */
class RoomEventRunnable(@JvmField val listener: ChatRoomListener, @JvmField val map: Map<String, Any?>, @JvmField val kind: Int) : Runnable {
    override fun run() {
        listener.channel.send(null, map, "onChatRoomChanged")
    }
}
