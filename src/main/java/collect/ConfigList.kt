package collect

/** A configuration's parameters, in order. */
class ConfigList(private val items: List<Any?>) {
    fun getItems() = items
}
