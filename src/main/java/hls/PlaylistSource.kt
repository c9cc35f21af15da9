package hls

/** A stream's source and the tracker of its playlists. */
class PlaylistSource(@JvmField val tracker: PlaylistTracker)
