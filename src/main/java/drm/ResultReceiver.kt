package drm

import source.ParamValue

/** Receives a result for a window index and media period. */
fun interface ResultReceiver {
    fun receive(index: Int, periodId: ParamValue?, value: Int)
}
