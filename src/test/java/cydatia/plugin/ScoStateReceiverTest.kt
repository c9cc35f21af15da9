/*
 * Checks the network type stream. Listening sends the current transport once the main looper runs,
 * each capability change sends a new list, and cancelling removes the network callback.
 */
package cydatia.plugin

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.MainActivity
import app.idleMain
import app.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ScoStateReceiverTest {
    private val app = startApp()
    private val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!

    /**
     * Replaces the active network's capabilities with a set that holds only the given transport.
     */
    private fun transport(type: Int) = shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(type) })

    @Test
    fun networkTypesAreSentOnListenAndOnEachChange() {
        transport(NetworkCapabilities.TRANSPORT_WIFI)
        val events = app.engine.listen(MainActivity.NETWORK_TYPE_CHANNEL)
        assertTrue(events.values.isEmpty())
        idleMain()
        transport(NetworkCapabilities.TRANSPORT_CELLULAR)
        idleMain()
        // Wi-Fi is reported as wifi and cellular as mobile, each sent as a one-item list.
        assertEquals(listOf(listOf("wifi"), listOf("mobile")), events.values)
        app.engine.cancel(MainActivity.NETWORK_TYPE_CHANNEL)
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }
}
