package billing

/** The outcome of a billing call: the store's response code and its debug message. */
open class BillingStatus(@JvmField val responseCode: Int, @JvmField val debugMessage: String)
