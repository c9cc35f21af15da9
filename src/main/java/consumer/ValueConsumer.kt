package consumer

/** Takes the value that a task hands on. */
fun interface ValueConsumer {
    fun accept(value: Any?)
}
