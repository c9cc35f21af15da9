package callbacks

import java.nio.ByteBuffer

/** Told how loading the emoji font ended: the font's bytes, or the failure. */
interface EmojiInitCallback {
    fun onLoaded(font: ByteBuffer)

    fun onFailed(throwable: Throwable)
}
