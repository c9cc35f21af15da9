package hls

import android.net.Uri
import playlist.PlaylistBundle

/** The playlists of a stream, each bundle under its uri. */
class PlaylistTracker {
    @JvmField val bundles = HashMap<Uri, PlaylistBundle>()
}
