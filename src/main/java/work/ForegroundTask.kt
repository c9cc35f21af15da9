package work

import androidx.work.ListenableWorker
import futures.SettableResult

/** A worker's run: [future] is the run's own future, which is cancelled when the work is stopped. */
class ForegroundTask(@JvmField val future: SettableResult, @JvmField val worker: ListenableWorker)
