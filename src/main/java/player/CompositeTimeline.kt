package player

/** The timeline of several sources played one after another: their periods together. */
class CompositeTimeline(@JvmField val timelines: Array<Timeline>) :
    Timeline(timelines.fold(HashMap<Any?, Long>()) { all, timeline -> all.apply { putAll(timeline.periodOffsetsUs) } })
