package tracking

/** Hands an event's result back to its [source]. */
class EventResultHandler(@JvmField val source: Any?)
