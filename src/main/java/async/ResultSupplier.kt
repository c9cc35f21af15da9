package async

/** Computes a value that completes a task; an exception fails it. */
fun interface ResultSupplier {
    fun compute(): Any?
}
