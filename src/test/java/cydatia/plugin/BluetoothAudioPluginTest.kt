/*
 * Drives the Bluetooth audio plugin through its method channel and event stream on a started app.
 * startBluetoothSco registers a ScoStateReceiver and answers true when a broadcast reports the
 * connected state, or false after five seconds. Either way the receiver is removed afterwards. The
 * stop and check calls answer with the audio manager's SCO flag, or with an error code when there
 * is no manager. The state stream sends the headset connection state when a listener subscribes
 * and again on each change.
 */
package cydatia.plugin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import app.idleMain
import app.startApp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BluetoothAudioPluginTest {
    private val app = startApp()
    private val context = RuntimeEnvironment.getApplication()
    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val plugin = app.plugins[0] as BluetoothAudioPlugin

    /**
     * Counts registered SCO receivers, to check that one is added while waiting and removed
     * afterwards.
     */
    private fun scoReceivers() = shadowOf(context).registeredReceivers.count { it.broadcastReceiver is ScoStateReceiver }

    @Test
    fun startAnswersTrueWhenScoConnects() {
        val reply = app.engine.call("bluetooth_audio", "startBluetoothSco")
        assertEquals(1, scoReceivers())
        context.sendBroadcast(Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 1))
        idleMain()
        assertEquals("success true", reply.toString())
        assertNull(plugin.scoReceiver)
        // Letting the five second timeout pass afterwards does not answer a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(1, reply.answered)
    }

    @Test
    fun startGivesUpAfterFiveSeconds() {
        val reply = app.engine.call("bluetooth_audio", "startBluetoothSco")
        // Four seconds is not yet enough, and the answer comes at the fifth second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(0, reply.answered)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("success false", reply.toString())
        assertNull(plugin.scoReceiver)
        assertEquals(0, scoReceivers())
    }

    @Test
    fun scoOnAnswersAtOnceAndStopTurnsItOff() {
        // With SCO already on, start answers true at once without registering a receiver.
        audio.isBluetoothScoOn = true
        assertEquals("success true", app.engine.call("bluetooth_audio", "startBluetoothSco").toString())
        assertEquals(0, scoReceivers())
        assertEquals("success true", app.engine.call("bluetooth_audio", "isBluetoothScoOn").toString())
        assertEquals("success true", app.engine.call("bluetooth_audio", "stopBluetoothSco").toString())
        assertEquals("success false", app.engine.call("bluetooth_audio", "isBluetoothScoOn").toString())
        assertEquals("notImplemented", app.engine.call("bluetooth_audio", "pair").toString())
        // Without an audio manager, stop and check answer with error codes instead of values.
        plugin.audioManager = null
        assertEquals("STOP_SCO_ERROR", app.engine.call("bluetooth_audio", "stopBluetoothSco").errorCode)
        assertEquals("CHECK_SCO_ERROR", app.engine.call("bluetooth_audio", "isBluetoothScoOn").errorCode)
    }

    @Test
    fun stateStreamFollowsConnections() {
        // Without the connect permission, listening sends nothing.
        val denied = app.engine.listen("bluetooth_audio_state")
        assertTrue(denied.values.isEmpty())
        app.engine.cancel("bluetooth_audio_state")
        shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT")
        val events = app.engine.listen("bluetooth_audio_state")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        context.sendBroadcast(Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
        idleMain()
        // The first value, false, comes from the initial read, and true follows the connection
        // broadcast.
        assertEquals(listOf(false, true), events.values)
        app.engine.cancel("bluetooth_audio_state")
        assertNull(plugin.eventSink)
        // Cancelling clears the sink and unregisters the state receiver.
        assertTrue(shadowOf(context).registeredReceivers.none { it.broadcastReceiver === plugin.stateReceiver })
    }
}
