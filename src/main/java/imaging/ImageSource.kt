package imaging

import core.ImageFrame

/** The frames a camera has delivered and nobody has taken yet. */
class ImageSource {
    @JvmField val frames = ArrayDeque<ImageFrame>()
    @JvmField var closed = false

    /** Takes the newest frame and drops the older ones; null when none is waiting. */
    fun acquireLatestImage(): ImageFrame? {
        check(!closed) { "ImageSource is closed" }
        val latest = frames.removeLastOrNull()
        frames.clear()
        return latest
    }
}
