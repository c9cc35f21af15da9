package lambdas

/** Gets a value when it is ready. */
fun interface ValueCallback {
    fun invoke(value: Any?)
}
