package runtime

/** Uploads the transport's metrics; [metricsStore] holds the counts it sends. */
class Uploader(@JvmField val metricsStore: Any?)
