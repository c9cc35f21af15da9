// Stand-in for Google Play services' Task: the outcome that a TaskCompletionSource sets.
package com.google.android.gms.tasks

class Task<T> {
    var isComplete = false
        private set
    private var result: T? = null
    var exception: Exception? = null
        private set

    val isSuccessful: Boolean get() = isComplete && exception == null

    fun getResult(): T? {
        check(isComplete) { "Task is not yet complete" }
        exception?.let { throw RuntimeException(it) }
        return result
    }

    internal fun complete(result: T?, exception: Exception?) {
        check(!isComplete) { "Task is already complete" }
        this.result = result
        this.exception = exception
        isComplete = true
    }
}
