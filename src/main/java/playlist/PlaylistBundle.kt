package playlist

import android.net.Uri

/** One media playlist of a stream: loaded from its url, and refreshed while it plays. */
class PlaylistBundle(@JvmField val url: Uri) {
    /** A load is scheduled and not started yet. */
    @JvmField var loading = false
    @JvmField val loadedUris = ArrayList<Uri>()

    fun refresh(allowDeliveryDirectives: Boolean) {
        if (!loading) load(url)
    }

    fun load(uri: Uri?) {
        loadedUris.add(uri ?: url)
    }
}
