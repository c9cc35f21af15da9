package workers

/** A worker's result that asks for the work to be retried later. */
class RetryResult
