package app.reply

import android.os.Handler
import android.os.Looper
import app.worker.WorkerRunnable

/** A reply that hands its value on to [delegate] on the main thread. */
open class UiThreadReply(@JvmField val delegate: UiThreadReply?) {
    open fun success(result: Any?) {
        Handler(Looper.getMainLooper()).post(WorkerRunnable(23, result, this))
    }
}
