/*
 * Plays a Dart side against the app's engine and asserts nothing. It calls the Bluetooth audio,
 * speech recognizer, time zone and rotation channels in turn and listens to the Bluetooth audio
 * state and network type streams. It then prints every reply, every event and each call the app
 * made to Dart, so the output shows how the app answers.
 */
package app

import android.graphics.Bitmap
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import rotation.RotationPlugin
import java.io.File
import java.time.Duration

/** The README's start: runs the app's entry and plays its Dart side, printing each reply and event. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun run() {
        val app = startApp()
        val engine = app.engine
        // Sends one call and prints its reply next to the channel and method.
        fun call(channel: String, method: String, arguments: Any? = null) =
            println("$channel.$method -> ${engine.call(channel, method, arguments)}")

        call("bluetooth_audio", "isBluetoothScoOn")
        // This reply is kept and printed only after the five-second idle below, so that
        // main-looper work posted in that time has run first.
        val sco = engine.call("bluetooth_audio", "startBluetoothSco")
        call("bluetooth_audio", "stopBluetoothSco")
        // The returned listener collects the stream's events in values until they are printed at
        // the end.
        val state = engine.listen("bluetooth_audio_state")
        call("azure_speech_recognizer", "initializeRecognizer", mapOf("subscriptionKey" to "key", "region" to "region", "mode" to "rtc"))
        // 320 zero bytes are enough for a push call with audioData present.
        call("azure_speech_recognizer", "pushAudioData", mapOf("audioData" to ByteArray(320)))
        call("azure_speech_recognizer", "startContinuousRecognition")
        call("azure_speech_recognizer", "switchMode", mapOf("mode" to "normal"))
        call("azure_speech_recognizer", "stopContinuousRecognition")
        call("azure_speech_recognizer", "closeRecognizer")
        call("time_zone", "getTimeZone")
        val photo = File(app.cacheDir, "photo.jpg")
        // Writes a real 4 by 2 JPEG to the cache so rotateImage has a file at the given path.
        photo.outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val rotation = engine.call(RotationPlugin.CHANNEL, "rotateImage", mapOf("path" to photo.path, "save" to false))
        // An empty task waits behind the rotation queued before it on the single rotation thread,
        // so get returns only after that rotation has run.
        RotationPlugin.executor.submit {}.get()
        println("${RotationPlugin.CHANNEL}.rotateImage -> $rotation")
        val network = engine.listen(MainActivity.NETWORK_TYPE_CHANNEL)
        // Runs main-looper work that is due within the next five seconds, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        println("bluetooth_audio.startBluetoothSco -> $sco (after the 5 s wait)")
        println("bluetooth_audio_state events: ${state.values}")
        println("${MainActivity.NETWORK_TYPE_CHANNEL} events: ${network.values}")
        // Prints the calls the app sent to the Dart side by itself, in the order they were sent.
        engine.toDart.forEach { println("to Dart ${it.channel}.${it.method}: ${it.arguments}") }
    }
}
