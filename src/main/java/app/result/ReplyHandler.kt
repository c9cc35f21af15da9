package app.result

import android.os.Handler
import android.os.Looper
import app.worker.WorkerRunnable

/** A reply that hands its value on to [delegate] on the main thread. */
open class ReplyHandler(@JvmField val delegate: ReplyHandler?) {
    open fun success(result: Any?) {
        Handler(Looper.getMainLooper()).post(WorkerRunnable(5, result, this))
    }
}
