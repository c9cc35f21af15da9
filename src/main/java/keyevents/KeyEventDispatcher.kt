package keyevents

import messaging.Messenger

/** Sends key events to the Dart side over the [messenger]'s key data channel. */
class KeyEventDispatcher(@JvmField val messenger: Messenger) {
    /** Sends a key event that no real key press made: a key going down or up at [eventTime]. */
    fun synthesizeEvent(isDown: Boolean, physicalKey: Long, logicalKey: Long, eventTime: Long) {
        val event = hashMapOf(
            "type" to if (isDown) "down" else "up",
            "physicalKey" to physicalKey,
            "logicalKey" to logicalKey,
            "timestamp" to eventTime,
            "synthesized" to true
        )
        messenger.send(CHANNEL, "keyEvent", event, null)
    }

    companion object {
        const val CHANNEL = "flutter/keydata"
    }
}
