package collect

/** An unchangeable copy of a list. */
class ListConverter private constructor(private val items: List<Any?>) : AbstractList<Any?>(), BuiltList {
    override val size get() = items.size

    override fun get(index: Int) = items[index]

    /** Collects items, then [build] copies them into a [ListConverter]. */
    class Builder {
        private val items = ArrayList<Any?>()

        fun add(item: Any?): Builder {
            items.add(item)
            return this
        }

        fun build(): BuiltList = ListConverter(ArrayList(items))
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()

        @JvmStatic
        fun convert(items: Collection<*>) = ListConverter(ArrayList(items))

        @JvmStatic
        fun from(items: Collection<*>) = convert(items)
    }
}
