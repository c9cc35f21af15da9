package player

import analytics.AnalyticsCollector

/** The application side of a player: the state it shows and the updates still waited for. */
class PlayerCore(
    @JvmField var playbackState: PlaybackState,
    @JvmField val sourceSnapshots: List<SourceSnapshot>,
    @JvmField val analytics: AnalyticsCollector,
) {
    @JvmField var pendingAcks = 0
    @JvmField var pendingReason = 0
    @JvmField var pendingDiscontinuity = false
    @JvmField var maskingIndex = -1
    @JvmField var maskingPositionMs = 0L
    @JvmField val period = Period()
    @JvmField var timelineChangeReason = 0
    @JvmField var discontinuityReason = 0
    @JvmField var discontinuityPositionUs = 0L

    /** Applies [state]; a position discontinuity moves the position to [discontinuityPositionUs]. */
    fun updateState(
        state: PlaybackState,
        timelineChangeReason: Int,
        positionDiscontinuity: Boolean,
        discontinuityReason: Int,
        discontinuityPositionUs: Long,
        seekWindowIndex: Int,
        repeatCurrentMediaItem: Boolean,
    ) {
        playbackState = state
        this.timelineChangeReason = timelineChangeReason
        if (positionDiscontinuity) {
            this.discontinuityReason = discontinuityReason
            this.discontinuityPositionUs = discontinuityPositionUs
        }
    }
}
