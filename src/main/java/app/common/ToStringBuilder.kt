package app.common

/** Builds "ClassName{value, ...}" from the values linked after its head holder. */
class ToStringBuilder(private val className: String, kind: Int) {
    private val head = ValueHolder(kind, false)
    @JvmField var lastHolder: ValueHolder = head

    override fun toString(): String {
        val values = generateSequence(head.next) { it.next }.filter { !it.omitNull || it.value != null }
        return values.joinToString(", ", "$className{", "}") { it.value.toString() }
    }
}
