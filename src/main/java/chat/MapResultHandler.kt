package chat

import support.EventResultHandler

/** Sends each result to the event sink [result] under [key]. */
class MapResultHandler(@JvmField val key: String, result: Any?) : EventResultHandler(key, result)
