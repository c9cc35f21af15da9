package runners

/** Names an observer of tasks. */
class ObserverKey(@JvmField val name: String)
