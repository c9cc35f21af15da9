// Stand-in for the chat SDK's chat room: keeps the fields it is given.
package com.hyphenate.chat

class EMChatRoom(var id: String?, var name: String?)
