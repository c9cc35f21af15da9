/*
 * Fires recognizer events on a recognizer set up through the plugin's channel and checks the event
 * maps sent to Dart. The init call builds a recognizer before each test. Events reach the engine
 * only after the main looper runs, which is why the helpers call idleMain.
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
class RecognizerEventListenerTest {
    private val app = startApp()
    private val plugin = app.plugins[1] as SpeechRecognizerPlugin

    /**
     * Runs pending main looper work before the test fires events on the recognizer.
     */
    private fun recognizer() = plugin.recognizer.also { idleMain() }

    private fun events(): List<Any?> { idleMain(); return app.engine.toDart.map { it.arguments } }

    init {
        app.engine.call("azure_speech_recognizer", "initializeRecognizer", mapOf("subscriptionKey" to "k", "region" to "r"))
    }

    @Test
    fun recognizedSendsTextAndReason() {
        recognizer().recognized.fire(null, SpeechRecognitionEventArgs(SpeechRecognitionResult("hello", ResultReason.RecognizedSpeech)))
        assertEquals(listOf(mapOf("event" to "recognized", "text" to "hello", "reason" to "RecognizedSpeech")), events())
    }

    @Test
    fun canceledSendsReasonAndDetailsWithFallbacks() {
        // Canceled events report the reason name and the details string. One fallback text is used
        // when there is no result, and another when the result has no details.
        val details = CancellationDetails(CancellationReason.Error, "bad key")
        val result = SpeechRecognitionResult("", ResultReason.Canceled, details)
        recognizer().canceled.fire(null, SpeechRecognitionCanceledEventArgs(result, CancellationReason.Error))
        plugin.recognizer.canceled.fire(null, SpeechRecognitionCanceledEventArgs(null, CancellationReason.EndOfStream))
        plugin.recognizer.canceled.fire(null, SpeechRecognitionCanceledEventArgs(SpeechRecognitionResult("", ResultReason.Canceled), CancellationReason.Error))
        assertEquals(listOf(
            mapOf("event" to "canceled", "reason" to "Error", "details" to details.toString()),
            mapOf("event" to "canceled", "reason" to "EndOfStream", "details" to "未知取消原因"),
            mapOf("event" to "canceled", "reason" to "Error", "details" to "无详情"),
        ), events())
    }

    @Test
    fun nothingIsPostedOnceDetached() {
        val recognizer = recognizer()
        // Clearing the channel stops both the listener's event posts and the session events from
        // starting recognition.
        plugin.callbackChannel = null
        recognizer.recognized.fire(null, SpeechRecognitionEventArgs(SpeechRecognitionResult("late", ResultReason.RecognizedSpeech)))
        recognizer.startContinuousRecognitionAsync()
        assertTrue(events().isEmpty())
    }
}
