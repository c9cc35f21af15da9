package contexts

import codecs.PriorityMapping

/** Where and how a batch of events is sent: the backend, the priority and the backend's extras. */
class SendContext(@JvmField val backendName: String?, @JvmField val priority: PriorityMapping, @JvmField val extras: ByteArray?) {
    class Builder {
        private var backendName: String? = null
        @JvmField var priority = PriorityMapping.DEFAULT
        @JvmField var extras: ByteArray? = null

        fun setBackendName(backendName: String?): Builder {
            this.backendName = backendName
            return this
        }

        fun build() = SendContext(backendName, priority, extras)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
