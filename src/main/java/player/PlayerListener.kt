package player

/** Listens to the playback thread for its [owner]. */
class PlayerListener(@JvmField val owner: PlayerCore)
