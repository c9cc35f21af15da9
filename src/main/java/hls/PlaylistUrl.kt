package hls

import android.net.Uri

/** The url of one playlist of a stream. */
class PlaylistUrl(@JvmField val uri: Uri)
