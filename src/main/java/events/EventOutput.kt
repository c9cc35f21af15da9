package events

/** Where a stream channel's events go. */
interface EventOutput {
    fun success(event: Any?)
}
