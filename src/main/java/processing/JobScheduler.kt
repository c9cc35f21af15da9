package processing

import androidx.work.WorkerParameters.RuntimeExtras

/** Starts work for tokens; each token's work starts once, with its runtime extras. */
class JobScheduler {
    @JvmField val started = LinkedHashMap<StartStopToken, RuntimeExtras?>()

    /** False when [token]'s work has already started. */
    fun startWork(token: StartStopToken, runtimeExtras: RuntimeExtras?): Boolean {
        if (started.containsKey(token)) return false
        started[token] = runtimeExtras
        return true
    }
}
