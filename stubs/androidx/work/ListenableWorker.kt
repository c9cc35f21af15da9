// Stand-in for androidx.work's ListenableWorker (WorkManager isn't available here): a worker that starts its work into a future.
package androidx.work

import app.worker.ExecutingFuture

abstract class ListenableWorker {
    abstract fun startWork(): ExecutingFuture
}
