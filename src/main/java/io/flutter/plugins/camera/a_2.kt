package io.flutter.plugins.camera

import cydatia.plugin.BluetoothAudioPlugin
import reply.ReplyResult

/** A posted step; [kind] picks it. 7: the SCO wait timed out. */
class a_2(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            7 -> {
                // Gives up waiting for SCO: the waiting receiver goes and the call answers false.
                val plugin = target as BluetoothAudioPlugin
                plugin.scoReceiver?.let { receiver -> runCatching { plugin.context.unregisterReceiver(receiver) } }
                plugin.scoReceiver = null
                (arg as ReplyResult).success(false)
            }
        }
    }
}
