package activity

import activityresult.CallbackEntry
import android.app.Instrumentation
import android.content.Intent

/**
 * Keeps the activity-result callbacks by key and the request codes launched for them. A result
 * that arrives while no callback is registered waits in [pendingResults].
 */
class ComponentRegistry {
    @JvmField val requestCodeToKey = HashMap<Int, String>()
    @JvmField val keyToCallback = HashMap<String, CallbackEntry>()
    @JvmField val pendingResults = HashMap<String, Any?>()
    @JvmField val parsedPendingResults = HashMap<String, Any?>()
    @JvmField val launchedKeys = ArrayList<String>()

    /** Hands a raw result to the callback of [requestCode]'s key; false when the code is not registered. */
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val key = requestCodeToKey[requestCode] ?: return false
        val result = Instrumentation.ActivityResult(resultCode, data)
        val callback = keyToCallback[key]?.callback
        if (callback != null && launchedKeys.remove(key)) {
            callback.onResult(result)
        } else {
            parsedPendingResults.remove(key)
            pendingResults[key] = result
        }
        return true
    }
}
