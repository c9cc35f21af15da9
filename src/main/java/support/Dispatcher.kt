package support

/** Hands events on to its [listener]. */
class Dispatcher(@JvmField val listener: Any?)
