package chat

import com.hyphenate.chat.EMConversation

/** Turns a conversation into the map the Dart side reads. */
object ConversationHelper {
    @JvmStatic
    fun toMap(conversation: EMConversation): Map<String, Any?> =
        hashMapOf("convId" to conversation.conversationId, "latestMessage" to MessageConverter.convert(conversation.lastMessage))
}
