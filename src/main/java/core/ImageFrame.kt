package core

/** One camera frame, stamped with the time it was captured. */
class ImageFrame(@JvmField val timestampNs: Long)
