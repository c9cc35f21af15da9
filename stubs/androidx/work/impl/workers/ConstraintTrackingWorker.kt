// Stand-in for androidx.work's ConstraintTrackingWorker: its lock, whether its constraints are unmet and its result future.
package androidx.work.impl.workers

import androidx.work.ListenableWorker
import app.worker.ExecutingFuture
import futures.SettableResult

class ConstraintTrackingWorker : ListenableWorker() {
    @JvmField val lock = Any()
    @JvmField @Volatile var areConstraintsUnmet = false
    @JvmField val future = SettableResult()

    override fun startWork(): ExecutingFuture = future
}
