package app.billing

/** The billing client's own results. */
object BillingResults {
    /** The service did not answer in time (response code SERVICE_TIMEOUT). */
    @JvmField val TIMEOUT_RESULT = BillingResultInfo(-3, "Timeout communicating with service")
}
