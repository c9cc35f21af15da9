package runners

/** Picks one of two runnables by [condition]. */
class ConditionalRunner(@JvmField var condition: Boolean)
