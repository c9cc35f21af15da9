package app.completer

import app.worker.BaseFuture

/** Completes [future] with a value or a failure. */
class Completer(private val future: BaseFuture) {
    fun set(value: Any?) = future.set(value)

    fun setException(failure: Throwable) = future.setException(failure)
}
