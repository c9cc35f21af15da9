package callbacks

/** The answer to a call that has no value: done, or failed with an exception. */
interface VoidReply {
    fun success()

    fun error(error: Exception?)
}
