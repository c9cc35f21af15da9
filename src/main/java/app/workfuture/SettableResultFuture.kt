package app.workfuture

import app.worker.BaseFuture

/** A future that its producer completes; [state] follows its stored value. */
class SettableResultFuture : BaseFuture() {
    @Volatile @JvmField var state: Any? = null

    override fun afterDone() {
        state = value
    }
}
