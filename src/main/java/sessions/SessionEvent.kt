package sessions

/** An event of an app session: its type, the session's id and when it happened, in microseconds. */
class SessionEvent(@JvmField val eventType: EventType, @JvmField val sessionId: String, @JvmField val timestampUs: Long) {
    enum class EventType {
        SESSION_START
    }
}
