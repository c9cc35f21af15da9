package app.billing

import billing.BillingStatus

/** The outcome of a call to the billing client. */
class BillingResultInfo(responseCode: Int, debugMessage: String) : BillingStatus(responseCode, debugMessage)
