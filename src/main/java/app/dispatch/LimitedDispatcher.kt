/*
 * Caps how many tasks run at once on a delegate dispatcher. dispatch queues each block and counts
 * a new worker only while runningWorkerCount is below parallelism. obtainNextTask hands out
 * further queued tasks and uncounts a worker when none are left. The count changes only under
 * workerLock, through the atomic updater.
 */
package app.dispatch

import app.coroutines.CoroutineDispatcherBase
import app.worker.WorkerRunnable
import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.CoroutineContext

/** Runs its tasks on [delegate] with at most [parallelism] workers at a time. */
class LimitedDispatcher(@JvmField val delegate: CoroutineDispatcher, private val parallelism: Int) : CoroutineDispatcherBase() {
    @Volatile @JvmField var runningWorkerCount = 0
    @JvmField val workerLock = Any()
    private val queue = ConcurrentLinkedQueue<Runnable>()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        queue.add(block)
        synchronized(workerLock) {
            if (runningWorkerCount >= parallelism) return
            runningWorkers.incrementAndGet(this)
        }
        // If other workers drained the queue in the meantime, obtainNextTask uncounts this new
        // worker again and nothing is dispatched.
        val task = obtainNextTask() ?: return
        DispatchSupport.dispatch(delegate, this, WorkerRunnable(1, task, this))
    }

    /** The next queued task; with none, the calling worker stops and is no longer counted. */
    fun obtainNextTask(): Runnable? {
        while (true) {
            queue.poll()?.let { return it }
            synchronized(workerLock) {
                // Uncounting first and then rechecking the queue under the lock keeps a block
                // added right after the failed poll from being left without a worker; the worker
                // counts itself back and loops.
                runningWorkers.decrementAndGet(this)
                if (queue.isEmpty()) return null
                runningWorkers.incrementAndGet(this)
            }
        }
    }

    companion object {
        @JvmField
        val runningWorkers: AtomicIntegerFieldUpdater<LimitedDispatcher> =
            AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher::class.java, "runningWorkerCount")
    }
}
