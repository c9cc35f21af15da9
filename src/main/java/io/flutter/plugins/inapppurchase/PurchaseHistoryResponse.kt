package io.flutter.plugins.inapppurchase

/** A billing answer for the Dart side: the billing response [response] and the purchases (of [PurchaseHistoryItem] for the history). */
class PurchaseHistoryResponse {
    @JvmField var response: Map<String, Any?>? = null
    @JvmField var purchases: List<Any?> = emptyList()
}
