/*
 * Builds new mutable maps from one or two pairs; in twoEntries a repeated key keeps the second
 * value.
 */
package util

object MapBuilder {
    @JvmStatic
    fun singleEntry(key: String, value: Any?): HashMap<String, Any?> = hashMapOf(key to value)

    @JvmStatic
    fun twoEntries(key1: String, value1: Any?, key2: String, value2: Any?): HashMap<String, Any?> =
        hashMapOf(key1 to value1, key2 to value2)
}
