package player

import source.ParamValue

/** What the playback thread reported: the timeline, the playing period and the positions. */
class PlaybackState(
    @JvmField val timeline: Timeline,
    @JvmField val periodId: ParamValue,
    @JvmField val requestedPositionUs: Long,
    @JvmField val positionUs: Long,
)
