package io.flutter.plugins.inapppurchase

/** One past purchase for the Dart side: [quantity], [purchaseTime], [developerPayload] and the product ids [productIds]. */
class PurchaseHistoryItem {
    @JvmField var quantity: Long = 0
    @JvmField var purchaseTime: Long = 0
    @JvmField var developerPayload: String = ""
    @JvmField var originalJson: String = ""
    @JvmField var purchaseToken: String = ""
    @JvmField var signature: String = ""
    @JvmField var productIds: List<Any?> = emptyList()
}
