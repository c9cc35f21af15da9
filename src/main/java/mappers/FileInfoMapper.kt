package mappers

import com.hyphenate.chat.EMMucSharedFile

/** Turns a group's shared file into the map the Dart side reads. */
object FileInfoMapper {
    @JvmStatic
    fun build(file: EMMucSharedFile?): Any? = file?.let {
        hashMapOf("fileId" to it.fileId, "name" to it.fileName, "owner" to it.fileOwner, "size" to it.fileSize)
    }
}
