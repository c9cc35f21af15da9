package transport

/** Told when sending failed. */
interface FailureCallback {
    fun onFailure(e: Exception?)
}
