package app.load

import app.request.ResourceRequest
import java.util.concurrent.Executor

/** A callback of a load job and the executor it runs on; entries are equal when their callbacks are. */
class CallbackEntry(@JvmField val callback: ResourceRequest, @JvmField val executor: Executor) {
    override fun equals(other: Any?) = other is CallbackEntry && other.callback == callback

    override fun hashCode() = callback.hashCode()
}
