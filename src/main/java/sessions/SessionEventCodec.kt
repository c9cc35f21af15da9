/*
 * Encodes a session event as the text of one JSON object holding the event type's name, the
 * session id and the microsecond timestamp.
 */
package sessions

import org.json.JSONObject

/** Writes session events as JSON text. */
object SessionEventCodec {
    @JvmField val encoder = Encoder()

    class Encoder {
        fun encode(event: SessionEvent): String = JSONObject()
            .put("event_type", event.eventType.name)
            .put("session_id", event.sessionId)
            .put("event_timestamp_us", event.timestampUs)
            .toString()
    }
}
