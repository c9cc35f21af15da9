package app.billing

/** An intent recognition of the text [input] by [recognizer] on behalf of [owner]. */
class RecognitionRequest(@JvmField val recognizer: Any?, @JvmField val owner: Any?, @JvmField val input: Any?)
