// Stand-in for Play services' OnSuccessListener: given a Task's result when it succeeds.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
