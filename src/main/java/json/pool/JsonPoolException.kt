/*
 * Defines a serialization failure for the JSON pool, built from a message alone.
 */
package json.pool

import serialization.SerializationFailure

class JsonPoolException : SerializationFailure {
    constructor(message: String) : super(message)

    /**
     * The Int argument is ignored, so both constructors pass only the message.
     */
    constructor(message: String, unused: Int) : super(message)
}
