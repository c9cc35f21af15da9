package app.common

/** What a piece of work runs: the class name of its worker. */
class WorkSpecRecord(@JvmField val workerClassName: String)
