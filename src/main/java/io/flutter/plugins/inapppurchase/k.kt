package io.flutter.plugins.inapppurchase

/** A billing answer for the Dart side: the billing response [response] and the string [b] that goes with it. */
class k {
    @JvmField var response: Map<String, Any?>? = null
    @JvmField var b: String = ""
}
