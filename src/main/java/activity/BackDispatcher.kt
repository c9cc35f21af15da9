package activity

/** Keeps the back callbacks added to it, in the order they were added. */
class BackDispatcher {
    @JvmField val callbacks = ArrayList<BackCallback>()

    private fun addObserverForBackInvoker(callback: BackCallback) {
        callbacks.add(callback)
    }

    companion object {
        @JvmStatic
        fun `_access$addObserverForBackInvoker`(dispatcher: BackDispatcher, callback: BackCallback) =
            dispatcher.addObserverForBackInvoker(callback)
    }
}
