package activity

/** Keeps the back callbacks added to it, in the order they were added. */
class BackDispatcher {
    @JvmField val callbacks = ArrayList<BackCallback>()

    fun addObserverForBackInvoker(callback: BackCallback) {
        callbacks.add(callback)
    }
}
