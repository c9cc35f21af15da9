package app.concurrent

import app.worker.ExecutingFuture
import app.worker.WorkerRunnable
import java.util.concurrent.Executor

/** A future that takes the outcome of [inputFuture] once that is done, on [executor]. */
class TransformedFuture(@JvmField var inputFuture: ExecutingFuture?, executor: Executor) : ChainedFuture() {
    init {
        inputFuture!!.execute(WorkerRunnable(4, inputFuture, this), executor)
    }
}
