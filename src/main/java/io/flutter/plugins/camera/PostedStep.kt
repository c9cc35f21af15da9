package io.flutter.plugins.camera

import core.AvailabilityFetcher
import cydatia.plugin.BluetoothAudioPlugin
import futures.Completer
import reply.ReplyResult
import session.CaptureSession

/**
 * A posted step; [kind] picks it. 3: the picture's path [arg] answers the result [target]. 7: the SCO wait timed out. 23: the capture session takes its pending
 * configuration. 28: the cameras' availability is fetched. 23 and 28 complete the completer [arg].
 */
class PostedStep(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            3 -> (target as ReplyResult).success(arg)
            7 -> {
                // Gives up waiting for SCO: the waiting receiver goes and the call answers false.
                val plugin = target as BluetoothAudioPlugin
                plugin.scoReceiver?.let { receiver -> runCatching { plugin.context.unregisterReceiver(receiver) } }
                plugin.scoReceiver = null
                (arg as ReplyResult).success(false)
            }
            23 -> {
                val session = target as CaptureSession
                session.configuration = session.pendingConfiguration
                (arg as Completer).set(null)
            }
            28 -> {
                (arg as Completer).set((target as AvailabilityFetcher).availability)
            }
        }
    }
}
