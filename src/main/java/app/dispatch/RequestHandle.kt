package app.dispatch

/** Names one capture request. */
class RequestHandle(@JvmField val id: Int) {
    override fun toString() = "RequestHandle($id)"
}
