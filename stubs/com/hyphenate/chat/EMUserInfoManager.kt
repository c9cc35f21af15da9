// Stand-in for the chat SDK's user info manager (the chat server can't be reached): keeps the user's own info.
package com.hyphenate.chat

import com.hyphenate.EMValueCallBack

class EMUserInfoManager {
    var ownInfo: EMUserInfo? = null

    /** Keeps [userInfo] as the user's own and answers its user id; without info it answers an error. */
    fun updateOwnInfo(userInfo: EMUserInfo?, callback: EMValueCallBack<String?>?) {
        if (userInfo == null) {
            callback?.onError(INVALID_PARAM, "user info is null")
            return
        }
        ownInfo = userInfo
        callback?.onSuccess(userInfo.userId)
    }

    companion object {
        const val INVALID_PARAM = 205
    }
}
