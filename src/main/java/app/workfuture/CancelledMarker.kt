package app.workfuture

/** The state of a future that was cancelled. */
open class CancelledMarker
