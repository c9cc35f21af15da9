/*
 * Adds each task to the queue under the queue's lock and posts its single worker to the underlying
 * executor only when the state moves from IDLE to QUEUED. A task added while the state is QUEUED
 * or RUNNING just joins the queue, with no new post.
 */
package app.executor

import app.worker.WorkerRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.logging.Logger

/** Runs its tasks one at a time, in order, on [executor]. */
class SequentialExecutor(private val executor: Executor) : Executor {
    @JvmField val queue = ArrayDeque<Runnable>()
    @JvmField var state = WorkerState.IDLE
    @JvmField var workerRunCount = 0L
    private val worker = WorkerRunnable(this)

    override fun execute(task: Runnable) {
        synchronized(queue) {
            queue.add(task)
            if (state != WorkerState.IDLE) return
            state = WorkerState.QUEUED
        }
        executor.execute(worker)
    }

    companion object {
        @JvmField val LOG: Logger = Logger.getLogger(SequentialExecutor::class.java.name)
    }
}
