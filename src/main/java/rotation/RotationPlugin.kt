/*
 * Runs each image rotation call off the calling thread: its name and arguments go into a
 * BackgroundTask queued on one shared executor.
 */
package rotation

import android.content.Context
import app.camera.background.BackgroundTask
import invocation.MethodInvocation
import messaging.MethodCallData
import messaging.MethodHandler
import messaging.MethodResult
import reply.ReplyResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The image rotation channel's handler: each call runs as a BackgroundTask on [executor]. */
class RotationPlugin(@JvmField val context: Context?) : MethodHandler {
    override fun onMethodCall(call: MethodCallData, result: MethodResult) {
        executor.execute(BackgroundTask(MethodInvocation(call.method, call.arguments), this, result as ReplyResult, 7))
    }

    companion object {
        const val CHANNEL = "image_rotation"

        /**
         * Every instance shares this single daemon thread, so calls run one at a time in arrival
         * order, and the thread never holds the process open.
         */
        @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "rotation").apply { isDaemon = true } }
    }
}
