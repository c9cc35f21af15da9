// Stand-in for the chat SDK's client (the chat server can't be reached): one instance holding its managers.
package com.hyphenate.chat

class EMClient private constructor() {
    private val chatManager = EMChatManager()
    private val userInfoManager = EMUserInfoManager()

    fun chatManager() = chatManager

    fun userInfoManager() = userInfoManager

    companion object {
        private val instance = EMClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
