/*
 * Reads the emoji font's bytes from a content provider on a separately set executor, reporting the
 * bytes or any exception to a callback.
 */
package emoji

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.util.concurrent.Executor

/** Reads the emoji font from the font provider [authority], on its [executor]. */
class EmojiFontLoader(private val context: Context, @JvmField val authority: String) {
    @JvmField val lock = Any()
    @JvmField var executor: Executor? = null

    fun load(callback: EmojiLoaderCallback) {
        // The executor must be set first; a null one throws here, on the caller's thread.
        val runner = synchronized(lock) { executor!! }
        runner.execute {
            try {
                val uri = Uri.Builder().scheme("content").authority(authority).appendPath(FONT_PATH).build()
                // A null stream becomes a reported failure.
                val stream = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
                callback.onLoaded(stream.use { ByteBuffer.wrap(it.readBytes()) })
            } catch (e: Exception) {
                callback.onFailed(e)
            }
        }
    }

    companion object {
        const val FONT_PATH = "emoji"
    }
}
