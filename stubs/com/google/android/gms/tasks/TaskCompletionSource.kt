// Stand-in for Play services' TaskCompletionSource: the producer side of a Task, completed only once.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    private var complete = false
    private var value: T? = null
    private var failure: Exception? = null

    val task: Task<T> = object : Task<T>() {
        override val isComplete get() = synchronized(this@TaskCompletionSource) { complete }
        override val isSuccessful get() = synchronized(this@TaskCompletionSource) { complete && failure == null }
        override val exception get() = synchronized(this@TaskCompletionSource) { failure }

        @Suppress("UNCHECKED_CAST")
        override val result: T
            get() = synchronized(this@TaskCompletionSource) {
                check(complete) { "Task is not yet complete" }
                failure?.let { throw RuntimeException(it) }
                value as T
            }
    }

    @Synchronized
    fun setResult(result: T) {
        check(!complete) { "Task is already complete" }
        value = result
        complete = true
    }

    @Synchronized
    fun setException(e: Exception) {
        check(!complete) { "Task is already complete" }
        failure = e
        complete = true
    }
}
