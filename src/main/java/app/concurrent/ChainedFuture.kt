package app.concurrent

import app.completer.Completer
import app.worker.BaseFuture

/** A future completed through its [completer]. */
open class ChainedFuture : BaseFuture() {
    @JvmField var completer: Completer? = Completer(this)
}
