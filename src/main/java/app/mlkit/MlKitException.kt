package app.mlkit

/** A failed ML task, with its error [code]. */
class MlKitException(@JvmField val code: Int, cause: Exception?, message: String) : Exception(message, cause)
