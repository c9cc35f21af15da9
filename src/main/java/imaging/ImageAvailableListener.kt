package imaging

/** Told when an [ImageSource] has a new frame. */
interface ImageAvailableListener {
    fun onImageAvailable(source: ImageSource)
}
