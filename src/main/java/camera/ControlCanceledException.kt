package camera

/** A camera control request that was cancelled before it completed. */
class ControlCanceledException(message: String) : Exception(message)
