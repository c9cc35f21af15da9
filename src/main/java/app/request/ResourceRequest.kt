package app.request

import app.load.LoadJob

/** A request for a resource; it keeps the resource it is given until it is cleared. */
class ResourceRequest {
    @JvmField val stateVerifier = StateVerifier()
    @JvmField val lock = Any()
    @JvmField var resource: LoadJob.Resource? = null
    @JvmField var dataSource: Any? = null

    /** Refuses work on a request that was cleared. */
    class StateVerifier {
        @Volatile @JvmField var cleared = false

        fun verify() = check(!cleared) { "Already released" }
    }

    fun onResourceReady(resource: LoadJob.Resource, dataSource: Any?, fromAlternateCache: Boolean) {
        this.resource = resource
        this.dataSource = dataSource
    }
}
