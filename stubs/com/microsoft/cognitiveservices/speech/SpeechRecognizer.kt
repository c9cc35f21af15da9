// Stand-in for the speech SDK's SpeechRecognizer. The speech service can't be reached here: it keeps its config,
// languages and audio, raises sessionStarted and sessionStopped on start and stop, and raises recognizing,
// recognized and canceled only when a caller fires those events, as the service would.
package com.microsoft.cognitiveservices.speech

import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.util.SpeechEvent
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

class SpeechRecognizer(
    @JvmField val speechConfig: SpeechConfig,
    @JvmField val languageConfig: AutoDetectSourceLanguageConfig,
    @JvmField val audioConfig: AudioConfig,
) : AutoCloseable {
    @JvmField val recognizing = SpeechEvent<SpeechRecognitionEventArgs>()
    @JvmField val recognized = SpeechEvent<SpeechRecognitionEventArgs>()
    @JvmField val sessionStarted = SpeechEvent<String>()
    @JvmField val sessionStopped = SpeechEvent<String>()
    @JvmField val canceled = SpeechEvent<SpeechRecognitionCanceledEventArgs>()
    var running = false
        private set
    var closed = false
        private set

    fun startContinuousRecognitionAsync(): Future<Void?> {
        check(!closed) { "recognizer closed" }
        running = true
        sessionStarted.fire(this, "session")
        return CompletableFuture.completedFuture(null)
    }

    fun stopContinuousRecognitionAsync(): Future<Void?> {
        if (running) {
            running = false
            sessionStopped.fire(this, "session")
        }
        return CompletableFuture.completedFuture(null)
    }

    /** Releases the recognizer; a session still running just ends, with no further events. */
    override fun close() {
        running = false
        closed = true
    }
}
