// Stand-in for the speech SDK's audio streams and format: a push stream keeps the audio written to it.
package com.microsoft.cognitiveservices.speech.audio

import java.io.ByteArrayOutputStream

class AudioStreamFormat private constructor(
    @JvmField val samplesPerSecond: Long,
    @JvmField val bitsPerSample: Short,
    @JvmField val channels: Short,
) {
    companion object {
        @JvmStatic
        fun getWaveFormatPCM(samplesPerSecond: Long, bitsPerSample: Short, channels: Short) =
            AudioStreamFormat(samplesPerSecond, bitsPerSample, channels)
    }
}

open class AudioInputStream(@JvmField val format: AudioStreamFormat) : AutoCloseable {
    var closed = false
        private set

    override fun close() {
        closed = true
    }

    companion object {
        @JvmStatic
        fun createPushStream(format: AudioStreamFormat) = PushAudioInputStream(format)
    }
}

class PushAudioInputStream(format: AudioStreamFormat) : AudioInputStream(format) {
    private val audio = ByteArrayOutputStream()

    fun write(data: ByteArray) {
        check(!closed) { "stream closed" }
        audio.write(data)
    }

    /** All audio written so far. */
    fun written(): ByteArray = audio.toByteArray()
}
