/*
 * Maps a message's id, sender and recipient, and nests its file name and its two download status
 * names under "body" when the message has one.
 */
package chat

import com.hyphenate.chat.EMMessage

/** Turns a chat message into the map the Dart side reads. */
object MessageConverter {
    @JvmStatic
    fun convert(message: EMMessage?): Any? {
        // A null message yields null rather than an empty map.
        if (message == null) return null
        val map = hashMapOf<String, Any?>("msgId" to message.msgId, "from" to message.from, "to" to message.to)
        val body = message.body
        if (body != null) {
            map["body"] = hashMapOf(
                "fileName" to body.fileName,
                "fileStatus" to body.downloadStatus.name,
                "thumbnailStatus" to body.thumbnailDownloadStatus.name
            )
        }
        return map
    }
}
