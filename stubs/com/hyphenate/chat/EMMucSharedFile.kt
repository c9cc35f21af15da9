// Stand-in for the chat SDK's group shared file: keeps the fields it is given.
package com.hyphenate.chat

class EMMucSharedFile(var fileId: String?, var fileName: String?) {
    var fileOwner: String? = null
    var fileSize: Long = 0
}
