package app.util

/** Supplies a value. */
fun interface ValueSupplier {
    fun get(): Any?
}
