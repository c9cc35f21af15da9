package pip

/** A player shown in picture-in-picture, with the media session kept while it is. */
class PipPlayer(@JvmField var session: PipSession?) {
    @JvmField var pipActive = false

    fun setPipActive(active: Boolean) {
        pipActive = active
    }
}
