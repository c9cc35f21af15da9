package io.flutter.plugins.inapppurchase

/** One past purchase for the Dart side: [a] the quantity, [b] the purchase time, [c] the developer payload, [g] the product ids. */
class x_2 {
    @JvmField var a: Long = 0
    @JvmField var b: Long = 0
    @JvmField var c: String = ""
    @JvmField var originalJson: String = ""
    @JvmField var purchaseToken: String = ""
    @JvmField var signature: String = ""
    @JvmField var g: List<Any?> = emptyList()
}
