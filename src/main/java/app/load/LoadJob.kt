package app.load

import app.request.ResourceRequest
import app.util.Checks

/** A load whose [resource] goes to its callbacks; the job holds the resource while a callback is pending. */
class LoadJob(@JvmField val resource: Resource, @JvmField val dataSource: Any?, @JvmField val fromAlternateCache: Boolean) {
    @JvmField val callbacks = CallbackList()
    @JvmField var pendingCallbacks = 0

    /** A loaded value, counted while callbacks hold it. */
    class Resource(@JvmField val value: Any?) {
        @JvmField var acquired = 0

        fun acquire() {
            acquired++
        }

        fun release() {
            acquired--
        }
    }

    @Synchronized
    fun addCallback(request: ResourceRequest) {
        callbacks.entries.add(CallbackEntry(request, Checks.CALLBACK_EXECUTOR))
        if (pendingCallbacks++ == 0) resource.acquire()
    }

    @Synchronized
    fun removeCallback(request: ResourceRequest) {
        callbacks.entries.remove(CallbackEntry(request, Checks.CALLBACK_EXECUTOR))
    }

    @Synchronized
    fun decrementPendingCallbacks() {
        if (--pendingCallbacks == 0) resource.release()
    }
}
