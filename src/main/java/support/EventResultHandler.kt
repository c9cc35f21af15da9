package support

/** Holds a stream's event sink [result] and the [extra] that goes with it. */
class EventResultHandler(@JvmField val result: Any?, @JvmField val extra: Any?)
