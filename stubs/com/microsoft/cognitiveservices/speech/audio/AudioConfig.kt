// Stand-in for the speech SDK's AudioConfig: the push stream it reads from, or the default microphone.
package com.microsoft.cognitiveservices.speech.audio

class AudioConfig private constructor(@JvmField val stream: AudioInputStream?) : AutoCloseable {
    /** The stream is closed by its owner; the config holds nothing else to release. */
    override fun close() {}

    companion object {
        @JvmStatic
        fun fromStreamInput(stream: AudioInputStream) = AudioConfig(stream)

        @JvmStatic
        fun fromDefaultMicrophoneInput() = AudioConfig(null)
    }
}
