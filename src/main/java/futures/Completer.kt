package futures

/** The settable side of a pending value: the first set or setException wins, later ones are ignored. */
open class Completer {
    @Volatile @JvmField var isDone = false
    @Volatile @JvmField var value: Any? = null
    @Volatile @JvmField var exception: Throwable? = null

    @Synchronized
    fun set(value: Any?): Boolean {
        if (isDone) return false
        this.value = value
        isDone = true
        return true
    }

    @Synchronized
    fun setException(exception: Throwable): Boolean {
        if (isDone) return false
        this.exception = exception
        isDone = true
        return true
    }
}
