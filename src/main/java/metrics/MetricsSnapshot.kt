package metrics

/**
 * The dropped-event counts since the last metrics upload: [droppedCounts] holds one entry per log source, from the
 * source to its counts by drop reason number, counted from [windowStartMs] to [windowEndMs].
 */
class MetricsSnapshot(
    @JvmField val windowStartMs: Long,
    @JvmField val windowEndMs: Long,
    @JvmField val droppedCounts: List<Any?>,
    @JvmField val appNamespace: String
)
