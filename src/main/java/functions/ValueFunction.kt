package functions

/** Turns one value into another. */
interface ValueFunction {
    fun apply(value: Any?): Any?
}
