package futures

/** The value of a future that was cancelled. */
class CancelledState(@JvmField val mayInterrupt: Boolean)
