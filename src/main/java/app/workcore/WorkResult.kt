package app.workcore

/** How a worker's run ended ("Success", "Failure", "Retry"). */
class WorkResult(private val outcome: String) {
    override fun toString() = outcome
}
