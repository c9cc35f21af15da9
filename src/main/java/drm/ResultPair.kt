package drm

import source.ParamValue

/** A window index and the media period it belongs to. */
class ResultPair(@JvmField val index: Int, @JvmField val periodId: ParamValue?)
