package app.common

import app.billing.BillingResultInfo
import app.plugin.SdkPlugin

/** Hands the SDK's updates on to [plugin]'s callback channel. */
class ListenerBridge(@JvmField val plugin: Any?) {
    /** A purchases update: its result and the purchases (null when none came). */
    fun onUpdated(result: BillingResultInfo, purchases: List<*>?) {
        val update = mapOf("responseCode" to result.responseCode, "debugMessage" to result.debugMessage, "purchases" to purchases)
        (plugin as SdkPlugin).channel?.invoke(null, update, "purchasesUpdatedCallbackName")
    }
}
