package support

/** Holds an event sink in [result] and, in [extra], what its events are keyed or routed by. */
open class EventResultHandler(@JvmField val extra: Any?, @JvmField val result: Any?)
