/*
 * Reads a pool size from a system property and falls back to 16 * 1024 * 128 = 2,097,152 when the
 * property is missing or not an integer.
 */
package json.pool

private const val POOL_PROPERTY = "kotlinx.serialization.json.pool.size"

val poolSize: Int = try {
    // A missing property makes this call throw, and the catch turns that into null, so the default
    // applies.
    System.getProperty(POOL_PROPERTY).toIntOrNull()
} catch (e: Throwable) {
    null
} ?: 16 * 1024 * 128
