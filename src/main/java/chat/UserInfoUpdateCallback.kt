package chat

import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMUserInfo
import reply.ReplyResult

/**
 * Answers one chat method call ([method]) to [result]. Kind 2: the SDK's answer to updating the user's own info,
 * which answers the given user info [arg] as a map, or the SDK's error.
 */
class UserInfoUpdateCallback(
    @JvmField val result: ReplyResult?,
    @JvmField val method: String?,
    @JvmField val arg: Any?,
    @JvmField val kind: Int
) : EMValueCallBack<String?> {
    override fun onSuccess(value: String?) {
        when (kind) {
            2 -> {
                val info = arg as EMUserInfo
                val map = hashMapOf("userId" to info.userId, "nickName" to info.nickname, "avatarUrl" to info.avatarUrl)
                FlutterResultPoster.postResult(result, map, method)
            }
        }
    }

    override fun onError(code: Int, description: String?) {
        ChannelHandler.postError(result, code, description)
    }

    /** Answers [list] for the method. */
    fun sendList(list: List<Any?>) {
        FlutterResultPoster.postResult(result, list, method)
    }
}
