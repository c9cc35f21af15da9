package futures

/** The value of a future that was cancelled: app.worker's, the fullest. */
typealias CancelledState = app.worker.CancelledState
