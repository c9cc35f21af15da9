/*
 * Checks two things about MainActivity. The manifest's launch intent points at it. Destroying it
 * detaches its channels: after destroy, a call is answered notImplemented, and a destroyed
 * activity leaves no ConnectionReceiver, ScoStateReceiver or network callback registered.
 */
package app

import android.net.ConnectivityManager
import cydatia.plugin.ScoStateReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import receivers.ConnectionReceiver

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchesFromTheManifestAndDestroyDetachesEveryChannel() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(MainActivity::class.java.name, context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className)
        val quiet = Robolectric.buildActivity(MainActivity::class.java).setup()
        quiet.destroy()
        // The first activity is destroyed right after setup, so this call reaches no handler and
        // the reply's text reads notImplemented.
        assertEquals("notImplemented", quiet.get().engine.call("azure_speech_recognizer", "closeRecognizer").toString())
        val listened = Robolectric.buildActivity(MainActivity::class.java).setup()
        listened.get().engine.run {
            // The two listens and the SCO start come before destroy, so the checks below also
            // cover anything these calls registered.
            listen("bluetooth_audio_state")
            listen(MainActivity.NETWORK_TYPE_CHANNEL)
            call("bluetooth_audio", "startBluetoothSco")
        }
        listened.destroy()
        // Both receiver types count, since either could still be registered on the application.
        assertTrue(shadowOf(context).registeredReceivers.none { it.broadcastReceiver is ConnectionReceiver || it.broadcastReceiver is ScoStateReceiver })
        assertTrue(shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.isEmpty())
    }
}
