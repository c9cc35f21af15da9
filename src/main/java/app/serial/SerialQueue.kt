package app.serial

import app.worker.WorkerRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/** Runs its tasks on [executor] one after another; [runningThread] is the thread running one now. */
class SerialQueue(private val executor: Executor) : Executor {
    @JvmField val runningThread = AtomicReference<Thread>()
    private val tasks = ArrayDeque<Runnable>()
    private var active = false

    override fun execute(task: Runnable) {
        synchronized(tasks) { tasks.add(task) }
        scheduleNext()
    }

    /** Frees the queue after a task and starts the next one. */
    fun afterRun() {
        synchronized(tasks) { active = false }
        scheduleNext()
    }

    private fun scheduleNext() {
        val next = synchronized(tasks) {
            if (active) return
            tasks.poll()?.also { active = true }
        } ?: return
        executor.execute(WorkerRunnable(3, this, next))
    }
}
