package analytics

/** An analytics event, by its index. */
class IndexedEvent(@JvmField val index: Int)
