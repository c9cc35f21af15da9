package analytics

import android.os.SystemClock
import source.ParamValue

/** Collects a player's analytics events and hands them to its listeners. */
class AnalyticsCollector(@JvmField val periodTracker: PeriodTracker) {
    @JvmField val listeners = ArrayList<AnalyticsListener>()

    fun createEventTime(period: ParamValue?): EventTime = EventTime(SystemClock.elapsedRealtime(), period)

    fun sendEvent(eventTime: EventTime, eventId: Int, event: IndexedEvent) {
        for (listener in listeners) listener.onEvent(eventTime, eventId, event)
    }
}

/** When an event happened and for which period. */
class EventTime(@JvmField val realtimeMs: Long, @JvmField val period: ParamValue?)

/** Tracks the period that the player reads. */
class PeriodTracker {
    @JvmField @Volatile var readingPeriod: Any? = null
}

fun interface AnalyticsListener {
    fun onEvent(eventTime: EventTime, eventId: Int, event: IndexedEvent)
}
