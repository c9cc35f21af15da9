// Stand-in for Play Billing's PurchaseHistoryRecord: a past purchase as the store's JSON and its signature.
package com.android.billingclient.api

import org.json.JSONObject

/** [a] is the original JSON, [b] its signature and [c] the parsed JSON. */
class PurchaseHistoryRecord(@JvmField val a: String?, @JvmField val b: String?) {
    @JvmField val c = JSONObject(a)
}
