// Stand-in for the speech SDK's EventHandler and its event objects: listeners get (sender, args) on fire.
package com.microsoft.cognitiveservices.speech.util

import java.util.concurrent.CopyOnWriteArrayList

fun interface EventHandler<T> {
    fun onEvent(sender: Any?, args: T)
}

class SpeechEvent<T> {
    private val listeners = CopyOnWriteArrayList<EventHandler<T>>()

    fun addEventListener(listener: EventHandler<T>) {
        listeners.add(listener)
    }

    fun fire(sender: Any?, args: T) = listeners.forEach { it.onEvent(sender, args) }
}
