package codecs

/** An upload priority; the store keeps it as its ordinal. */
enum class PriorityMapping {
    DEFAULT,
    VERY_LOW,
    HIGHEST;

    companion object {
        @JvmStatic
        fun fromInt(value: Int) = entries[value]
    }
}
