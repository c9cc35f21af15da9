// Stand-in for Play services' Preconditions: argument and state checks.
package com.google.android.gms.common.internal

object Preconditions {
    @JvmStatic
    fun checkState(expression: Boolean) = check(expression)
}
