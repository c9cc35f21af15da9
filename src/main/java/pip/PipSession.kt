package pip

import android.media.session.MediaSession

/** The media session of a player in picture-in-picture; [x] releases it. */
class PipSession(@JvmField val mediaSession: MediaSession) {
    fun x() {
        mediaSession.isActive = false
        mediaSession.release()
    }
}
