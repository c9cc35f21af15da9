package dispatch

import cydatia.plugin.ScoStateReceiver
import events.EventOutput

/** kind 1: sends [value] to the stream of the network-type receiver [target]. */
class PostedTask(@JvmField val kind: Int, @JvmField val target: Any, @JvmField val value: Any?) : Runnable {
    override fun run() {
        when (kind) {
            1 -> ((target as ScoStateReceiver).sink as EventOutput?)?.success(value)
        }
    }
}
