// Stand-in for Play services' Task: the outcome of an asynchronous call, read once it is complete.
package com.google.android.gms.tasks

abstract class Task<T> {
    abstract val isComplete: Boolean

    /** True when the task completed with a result rather than an exception. */
    abstract val isSuccessful: Boolean

    abstract val exception: Exception?

    /** The result; throws when the task is not complete or failed. */
    abstract val result: T
}
