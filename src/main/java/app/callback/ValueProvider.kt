package app.callback

/** Holds a value that may change; a task reads it when it runs. */
class ValueProvider(@JvmField @Volatile var value: Any?) {
    fun current(): Any? = value
}
