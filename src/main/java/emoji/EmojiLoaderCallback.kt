package emoji

import callbacks.EmojiInitCallback
import java.nio.ByteBuffer
import java.util.concurrent.ThreadPoolExecutor

/** Passes the loader's outcome to the [callback], then shuts the loading [executor] down. */
class EmojiLoaderCallback(@JvmField val callback: EmojiInitCallback, @JvmField val executor: ThreadPoolExecutor) {
    fun onLoaded(font: ByteBuffer) {
        try {
            callback.onLoaded(font)
        } finally {
            executor.shutdown()
        }
    }

    fun onFailed(throwable: Throwable) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
