package serialization

/** A value could not be encoded or decoded. */
open class SerializationFailure(message: String) : IllegalArgumentException(message)
