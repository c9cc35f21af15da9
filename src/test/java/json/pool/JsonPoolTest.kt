/*
 * Checks that poolSize reads 2,097,152 here and that a JsonPoolException counts as a
 * SerializationFailure.
 */
package json.pool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import serialization.SerializationFailure

class JsonPoolTest {
    @Test
    fun poolSizeFallsBackWithoutTheProperty() {
        assertEquals(2_097_152, poolSize)
        assertTrue(JsonPoolException("bad", 3) is SerializationFailure)
    }
}
