package io.flutter.plugins.inapppurchase

/** A billing answer for the Dart side: the billing response [response] and the string [b] that goes with it. */
class h_2 {
    @JvmField var response: Map<String, Any?>? = null
    @JvmField var b: String = ""
}
