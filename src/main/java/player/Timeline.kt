package player

/** The periods that can be played, each uid with its offset in microseconds. */
open class Timeline(@JvmField val periodOffsetsUs: Map<Any?, Long>) {
    fun isEmpty(): Boolean = periodOffsetsUs.isEmpty()

    /** Fills [period] with the period of [uid]. */
    fun getPeriod(uid: Any?, period: Period): Period {
        period.offsetUs = requireNotNull(periodOffsetsUs[uid]) { "no period $uid" }
        return period
    }
}
