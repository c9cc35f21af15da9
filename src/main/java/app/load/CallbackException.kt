package app.load

/** A throwable from a load job's callback. */
class CallbackException(cause: Throwable) : RuntimeException(cause)
