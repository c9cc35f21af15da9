package events

/** Where a stream channel's events go. */
interface EventOutput {
    fun success(event: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun endOfStream()
}
