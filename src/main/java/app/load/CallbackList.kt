package app.load

/** The callbacks registered on a load job. */
class CallbackList {
    @JvmField val entries = ArrayList<CallbackEntry>()
}
