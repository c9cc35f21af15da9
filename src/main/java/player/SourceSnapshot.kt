package player

/** One media source of the playlist, with the timeline it last reported. */
class SourceSnapshot(@JvmField var timeline: Timeline)
