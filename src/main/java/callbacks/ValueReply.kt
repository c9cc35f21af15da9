package callbacks

/** The answer to a call: its value, or the exception it failed with. */
interface ValueReply {
    fun success(value: Any?)

    fun error(error: Exception?)
}
