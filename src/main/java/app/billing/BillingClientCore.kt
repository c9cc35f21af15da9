package app.billing

import android.util.Log
import app.common.ListenerBridge
import io.flutter.plugins.camera.MultiCallback

/** The billing client: logs failed calls and answers their listeners; purchase updates go to the broadcast listener. */
class BillingClientCore(listener: ListenerBridge?) {
    @JvmField val broadcastManager = BroadcastManager(listener)

    class BroadcastManager(@JvmField val listener: ListenerBridge?)

    /** Logs that [operation] failed for [reason] with [result]. */
    fun logError(reason: Int, operation: Int, result: BillingResultInfo) {
        Log.w(TAG, "Operation $operation failed (reason $reason): ${result.responseCode} ${result.debugMessage}")
    }

    /** Logs a failed call and answers its [listener] with [result]. */
    fun reportFailure(listener: MultiCallback, result: BillingResultInfo, reason: Int, failure: Exception?) {
        Log.w(TAG, "Call failed (reason $reason): ${result.responseCode} ${result.debugMessage}", failure)
        listener.f(result)
    }

    companion object {
        const val TAG = "BillingClient"
    }
}
