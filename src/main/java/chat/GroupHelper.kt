package chat

import com.hyphenate.chat.EMGroup

/** Turns a group into the map the Dart side reads. */
object GroupHelper {
    @JvmStatic
    fun toMap(group: EMGroup?): Map<String, Any?>? = group?.let { hashMapOf("groupId" to it.groupId, "name" to it.groupName) }
}
