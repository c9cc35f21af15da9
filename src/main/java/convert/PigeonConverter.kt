package convert

import billing.BillingStatus

/** Turns billing objects into the maps and lists that go to the Dart side. */
object PigeonConverter {
    @JvmStatic
    fun toResponse(status: BillingStatus?): Map<String, Any?>? =
        if (status == null) null else mapOf("responseCode" to status.responseCode, "debugMessage" to status.debugMessage)

    @JvmStatic
    fun toPurchases(purchases: List<*>?): List<Any?>? = purchases?.let { ArrayList(it) }
}
