package intents

import android.content.Intent

/** Handles the intents that a service is given. */
fun interface IntentHandler {
    fun handle(intent: Intent?)
}
