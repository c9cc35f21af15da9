package activity

/** Told when the user goes back. */
fun interface BackCallback {
    fun onBackInvoked()
}
