// Stand-in for the chat SDK's conversation: keeps the fields it is given.
package com.hyphenate.chat

class EMConversation(var conversationId: String?) {
    var lastMessage: EMMessage? = null
}
