package io.flutter.plugins.inapppurchase

/** A billing answer for the Dart side: the billing response [a] and the purchases (of [x_2] for the history). */
class y_2 {
    @JvmField var a: Map<String, Any?>? = null
    @JvmField var purchases: List<Any?> = emptyList()
}
