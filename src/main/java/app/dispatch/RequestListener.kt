package app.dispatch

/** Follows a camera's capture requests: the ones in flight and the capture callback [delegate] they report to. */
class RequestListener(@JvmField val delegate: Any?) {
    @JvmField val requests: MutableList<Any?> = ArrayList()
}
