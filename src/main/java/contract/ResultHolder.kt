package contract

/** An activity result already parsed into its [value]. */
class ResultHolder(@JvmField val value: Any?)
