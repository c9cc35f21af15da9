package app.work

import app.common.WorkSpecRecord
import app.workcore.WorkResult
import app.workfuture.SettableResultFuture
import java.util.concurrent.Future

/** One run of a worker: its [resultFuture], and [future], completed with the [result] once the work is finished. */
class WorkerExecution(@JvmField val workSpec: WorkSpecRecord, @JvmField val resultFuture: Future<*>) {
    @JvmField var result: WorkResult? = null
    @JvmField val future = SettableResultFuture()

    fun onWorkFinished() {
        future.set(result)
    }

    companion object {
        @JvmField val TAG = "WorkerWrapper"
    }
}
