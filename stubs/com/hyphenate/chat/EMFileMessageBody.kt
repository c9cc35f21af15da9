// Stand-in for the chat SDK's file message body: a file name and its download states.
package com.hyphenate.chat

class EMFileMessageBody(var fileName: String?) {
    var downloadStatus = EMDownloadStatus.PENDING
    var thumbnailDownloadStatus = EMDownloadStatus.PENDING

    enum class EMDownloadStatus { DOWNLOADING, SUCCESSED, FAILED, PENDING }
}
