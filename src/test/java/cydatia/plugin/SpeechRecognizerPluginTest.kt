/*
 * Calls the speech recognizer plugin's channel methods and checks both the replies and the plugin
 * state they leave behind. initializeRecognizer needs a key and a region, and only rtc mode gives
 * the recognizer a push stream for audio. Start, stop and switchMode all need an initialized
 * recognizer. switchMode closes the old recognizer and builds a new one. closeRecognizer closes
 * the recognizer and the stream and returns the mode to normal.
 */
package cydatia.plugin

import app.idleMain
import app.startApp
import com.microsoft.cognitiveservices.speech.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeechRecognizerPluginTest {
    private val app = startApp()
    private val plugin = app.plugins[1] as SpeechRecognizerPlugin

    private fun call(method: String, arguments: Map<String, Any?>? = null) = app.engine.call("azure_speech_recognizer", method, arguments)

    /**
     * Initializes with a fixed key and region and the given mode, and returns the reply as text.
     */
    private fun init(mode: String?) =
        call("initializeRecognizer", mapOf("subscriptionKey" to "key", "region" to "westus", "mode" to mode)).toString()

    @Test
    fun initializeNeedsKeyAndRegionAndDefaultsLanguages() {
        assertEquals("INVALID_ARGUMENTS", call("initializeRecognizer", mapOf("region" to "westus")).errorCode)
        assertEquals("success true", init(null))
        // With no languages given, the recognizer gets zh-CN and en-US. Normal mode has no push
        // stream, so pushing audio is refused.
        assertEquals(listOf("zh-CN", "en-US"), plugin.recognizer.languageConfig.languages)
        assertNull(plugin.recognizer.audioConfig.stream)
        assertEquals("INVALID_STATE", call("pushAudioData", mapOf("audioData" to byteArrayOf(1))).errorCode)
    }

    @Test
    fun rtcModeTakesPushedAudio() {
        assertEquals("success true", init("rtc"))
        assertEquals("success true", call("pushAudioData", mapOf("audioData" to byteArrayOf(1, 2))).toString())
        assertArrayEquals(byteArrayOf(1, 2), plugin.pushStream.written())
        // Audio that is not a byte array fails with PUSH_AUDIO_ERROR.
        assertEquals("PUSH_AUDIO_ERROR", call("pushAudioData", mapOf("audioData" to "text")).errorCode)
    }

    @Test
    fun startAndStopNeedARecognizerAndReachDart() {
        assertEquals("NOT_INITIALIZED", call("startContinuousRecognition").errorCode)
        assertEquals("NOT_INITIALIZED", call("stopContinuousRecognition").errorCode)
        init(null)
        assertEquals("success true", call("startContinuousRecognition").toString())
        assertEquals("success true", call("stopContinuousRecognition").toString())
        idleMain()
        // Session events from start and stop go to Dart on the callback channel after the main
        // looper runs.
        assertEquals(listOf("sessionStarted", "sessionStopped"), app.engine.toDart.map { (it.arguments as Map<*, *>)["event"] })
        assertTrue(app.engine.toDart.all { it.channel == "azure_speech_callback" && it.method == "onSpeechEvent" })
    }

    @Test
    fun switchModeRebuildsTheRecognizer() {
        assertEquals("INVALID_ARGUMENTS", call("switchMode").errorCode)
        assertEquals("NOT_INITIALIZED", call("switchMode", mapOf("mode" to "rtc")).errorCode)
        init(null)
        val old = plugin.recognizer
        // The string "null" is accepted as a mode.
        assertEquals("success true", call("switchMode", mapOf("mode" to null.toString())).toString())
        assertEquals("success true", call("switchMode", mapOf("mode" to "rtc")).toString())
        assertNotSame(old, plugin.recognizer)
        assertTrue(old.closed)
        assertEquals("rtc", plugin.mode)
        // Events from the rebuilt recognizer still reach Dart.
        plugin.recognizer.recognizing.fire(null, SpeechRecognitionEventArgs(SpeechRecognitionResult("ni", ResultReason.RecognizingSpeech)))
        idleMain()
        assertEquals(mapOf("event" to "recognizing", "text" to "ni"), app.engine.toDart.single().arguments)
    }

    @Test
    fun closeReleasesAudioAndClosesTheRecognizer() {
        init("rtc")
        val recognizer = plugin.recognizer
        val stream = plugin.pushStream
        assertEquals("success true", call("closeRecognizer").toString())
        assertTrue(recognizer.closed)
        assertNull(plugin.recognizer)
        assertTrue(stream.closed)
        assertNull(plugin.pushStream)
        assertEquals("normal", plugin.mode)
        assertEquals("notImplemented", call("translate").toString())
    }
}
