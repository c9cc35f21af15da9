package processing

import android.support.v4.media.session.r_2

/** Starts work for tokens; each token's work starts once, with its runtime extras. */
class JobScheduler {
    @JvmField val started = LinkedHashMap<StartStopToken, r_2?>()

    /** False when [token]'s work has already started. */
    fun startWork(token: StartStopToken, runtimeExtras: r_2?): Boolean {
        if (started.containsKey(token)) return false
        started[token] = runtimeExtras
        return true
    }
}
