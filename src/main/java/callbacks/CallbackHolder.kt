package callbacks

/** Holds the callback [target] that a background step reports to. */
class CallbackHolder(@JvmField val target: Any?)
