package host

/** Gets a session's callbacks, each with its code. */
fun interface CallbackHost {
    fun onCallback(code: Int, data: Any?)
}
