package pip

import android.media.session.MediaSession

/** The media session of a player in picture-in-picture; [release] releases it. */
class PipSession(@JvmField val mediaSession: MediaSession) {
    fun release() {
        mediaSession.isActive = false
        mediaSession.release()
    }
}
