package drm

/** A reference that holds a DRM session of [manager] until it is released. */
class SessionReference(@JvmField val manager: SessionManager, @JvmField val eventDispatcher: Any?) {
    @JvmField var released = false
    @JvmField var session: DrmSession? = null
}
