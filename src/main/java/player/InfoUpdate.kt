package player

/** A playback info update from the playback thread, acknowledging [acks] operations. */
class InfoUpdate(
    @JvmField val acks: Int,
    @JvmField val hasDiscontinuity: Boolean,
    @JvmField val reason: Int,
    @JvmField val state: Any?,
)
