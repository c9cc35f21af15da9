package maps

object Maps {
    /** A new mutable map holding [key] to [value]. */
    @JvmStatic
    fun newMap(key: String, value: Any?): HashMap<String, Any?> = hashMapOf(key to value)
}
