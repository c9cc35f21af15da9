package host

/** Gets a session's callbacks, each with its code. */
interface CallbackHost {
    fun onCallback(code: Int, data: Any?)
}
