// Stand-in for the chat SDK's chat manager (the chat server can't be reached): keeps the messages it is given.
package com.hyphenate.chat

class EMChatManager {
    /** The imported messages by id. */
    @JvmField val messages = LinkedHashMap<String, EMMessage>()

    fun importMessages(list: List<EMMessage>) {
        for (message in list) messages[message.msgId] = message
    }
}
