// Stand-in for androidx.work's ConstraintTrackingWorker: a lock (f), whether its constraints are unmet (g) and its result future (h).
package androidx.work.impl.workers

import androidx.work.ListenableWorker
import app.worker.ExecutingFuture
import futures.SettableResult

class ConstraintTrackingWorker : ListenableWorker() {
    @JvmField val f = Any()
    @JvmField @Volatile var g = false
    @JvmField val h = SettableResult()

    override fun startWork(): ExecutingFuture = h
}
