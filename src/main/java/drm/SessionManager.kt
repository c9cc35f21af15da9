package drm

import android.os.Looper
import media.MediaFormat

/** Hands out DRM sessions while it is prepared, and keeps the references that hold them. */
class SessionManager(@JvmField val playbackLooper: Looper?) {
    @JvmField var prepareCount = 0
    @JvmField val references = LinkedHashSet<SessionReference>()

    /** A session for [format]; a format without DRM needs none. */
    fun acquireSession(looper: Looper?, eventDispatcher: Any?, format: MediaFormat?, shouldReleasePreacquired: Boolean): DrmSession? {
        if (format?.drmScheme == null) return null
        return DrmSession(format, looper, eventDispatcher)
    }
}
