package concurrent

/** Completes a pending future once, with a value or an exception. */
class Completer {
    @JvmField var done = false
    @JvmField var value: Any? = null
    @JvmField var exception: Throwable? = null

    fun set(value: Any?): Boolean {
        if (done) return false
        this.value = value
        done = true
        return true
    }

    fun setException(exception: Throwable): Boolean {
        if (done) return false
        this.exception = exception
        done = true
        return true
    }
}
