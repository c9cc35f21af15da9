package player

import drm.ResultReceiver

/** Forwards what it gets to [listener]. */
class ForwardingListener(@JvmField val listener: ResultReceiver)
