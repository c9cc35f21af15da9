package audio

/** Kind 2: hands [event] to the dispatcher's listener. */
class AudioEventTask(@JvmField val dispatcher: AudioEventDispatcher, @JvmField val event: AudioEvent?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> dispatcher.listener?.onAudioEvent(event)
        }
    }
}
