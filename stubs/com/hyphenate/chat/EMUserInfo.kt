// Stand-in for the chat SDK's user info: keeps the fields it is given.
package com.hyphenate.chat

class EMUserInfo {
    var userId: String? = null
    var nickname: String? = null
    var avatarUrl: String? = null
}
