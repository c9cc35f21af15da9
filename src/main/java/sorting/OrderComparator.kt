package sorting

import com.hyphenate.chat.EMConversation

/** Kind 1: conversations by their latest message, the newest first. */
class OrderComparator(@JvmField val kind: Int) : Comparator<EMConversation> {
    override fun compare(first: EMConversation, second: EMConversation): Int = when (kind) {
        1 -> (second.lastMessage?.msgTime ?: 0L).compareTo(first.lastMessage?.msgTime ?: 0L)
        else -> 0
    }
}
