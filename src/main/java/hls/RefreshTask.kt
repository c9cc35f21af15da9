package hls

/** Refreshes a playlist of the source that [source] holds once it is set. */
class RefreshTask(@JvmField val source: SourceHolder)

class SourceHolder(@JvmField @Volatile var value: Any?)
