package constraints

/** Told the state of a constraint tracker. */
fun interface StateListener {
    fun onStateChanged(state: Any?)
}
