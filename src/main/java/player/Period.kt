package player

/** A period of a timeline: its offset in the window, filled by [Timeline.getPeriod]. */
class Period {
    @JvmField var offsetUs = 0L
}
