package io.flutter.plugins.inapppurchase

/** A billing answer for the Dart side: the billing response [response] and the purchases. */
class PurchasesResponse {
    @JvmField var response: Map<String, Any?>? = null
    @JvmField var purchases: List<Any?> = emptyList()
}
