package session

import core.ImageFrame

/** Zero-shutter-lag capture: keeps the latest frames so a picture can be taken from one already captured. */
class ZslControl(capacity: Int) {
    @JvmField val imageBuffer = ImageBuffer(capacity)

    /** Holds at most [capacity] frames; a new frame pushes the oldest out. */
    class ImageBuffer(@JvmField val capacity: Int) {
        @JvmField val images = ArrayDeque<ImageFrame>()

        @Synchronized
        fun enqueue(image: ImageFrame) {
            if (images.size == capacity) images.removeFirst()
            images.addLast(image)
        }
    }
}
