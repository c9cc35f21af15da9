package drm

import android.os.Looper
import media.MediaFormat

/** A DRM session for one format, living on the playback looper. */
class DrmSession(@JvmField val format: MediaFormat?, @JvmField val looper: Looper?, @JvmField val eventDispatcher: Any?)
