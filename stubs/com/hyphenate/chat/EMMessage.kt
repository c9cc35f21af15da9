// Stand-in for the chat SDK's message (the chat server can't be reached): keeps the fields it is given.
package com.hyphenate.chat

class EMMessage(var msgId: String) {
    var from: String? = null
    var to: String? = null
    var body: EMFileMessageBody? = null
    var msgTime = 0L
}
