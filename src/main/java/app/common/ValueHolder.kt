package app.common

/** One value of a ToStringBuilder, linked to the [next] one. */
class ValueHolder(@JvmField val kind: Int, @JvmField val omitNull: Boolean) {
    @JvmField var next: ValueHolder? = null
    @JvmField var value: Any? = null
}
