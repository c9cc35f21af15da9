package audio

/** Renders audio and reports its events through [eventDispatcher]. */
class AudioRenderer(@JvmField val eventDispatcher: AudioEventDispatcher)
