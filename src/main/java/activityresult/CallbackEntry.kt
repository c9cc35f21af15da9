package activityresult

/** A registered activity-result callback. */
class CallbackEntry(@JvmField val callback: Callback?) {
    fun interface Callback {
        fun onResult(result: Any?)
    }
}
