package conversations

/** Hands the outcome of a conversation query to the caller's [handler]. */
class CallbackHandler(@JvmField val handler: Callback) {
    interface Callback {
        fun onSuccess(list: List<*>?)

        fun onError(error: Throwable)
    }
}
