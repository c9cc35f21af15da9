package chat

import com.hyphenate.chat.EMChatRoom

/** Turns a chat room into the map the Dart side reads. */
object ChatRoomHelper {
    @JvmStatic
    fun toMap(room: EMChatRoom?): Map<String, Any?>? = room?.let { hashMapOf("roomId" to it.id, "name" to it.name) }
}
