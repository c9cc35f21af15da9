package tracking

import runners.ObserverKey

/** Runs tasks for observers and keeps, for each observer, the key of the task it ran last. */
class TaskObserver {
    @JvmField val executed = HashMap<ObserverKey?, Any?>()

    /** Runs the task of [entry] (its value) for [observer]. */
    fun executeTask(observer: ObserverKey?, entry: Map.Entry<*, *>?) {
        (entry!!.value as Runnable).run()
        executed[observer] = entry.key
    }
}
