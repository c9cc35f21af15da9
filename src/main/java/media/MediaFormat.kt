package media

/** The format of a media track; [drmScheme] names its DRM scheme, null when it is clear. */
class MediaFormat(@JvmField val drmScheme: String?)
