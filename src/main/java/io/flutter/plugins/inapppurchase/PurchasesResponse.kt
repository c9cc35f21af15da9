package io.flutter.plugins.inapppurchase

/** A billing answer for the Dart side: the billing response [a] and the purchases. */
class A_2 {
    @JvmField var a: Map<String, Any?>? = null
    @JvmField var purchases: List<Any?> = emptyList()
}
