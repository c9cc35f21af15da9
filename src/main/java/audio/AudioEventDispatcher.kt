package audio

import android.os.Handler

/** Delivers the audio renderer's events to [listener] on [handler]'s thread. */
class AudioEventDispatcher(@JvmField val handler: Handler?, @JvmField val listener: AudioEventListener?)

fun interface AudioEventListener {
    fun onAudioEvent(event: AudioEvent?)
}
