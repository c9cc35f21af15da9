package chat

import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMMessage

/** The chat plugin's message part: its handlers report messages over [channel]. */
class MessageMapBuilder(channel: ChatChannel) : FlutterResultPoster(channel) {
    companion object {
        /** Sets the file's (or with [thumbnail], its thumbnail's) download [status], then converts the message. */
        @JvmStatic
        fun toMap(status: EMFileMessageBody.EMDownloadStatus, message: EMMessage, thumbnail: Boolean): Any? {
            val body = message.body
            if (body != null) {
                if (thumbnail) body.thumbnailDownloadStatus = status else body.downloadStatus = status
            }
            return MessageConverter.convert(message)
        }
    }
}
