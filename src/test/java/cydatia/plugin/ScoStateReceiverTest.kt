package cydatia.plugin

import android.net.ConnectivityManager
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
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class ScoStateReceiverTest {
    private val app = startApp()
    private val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    @Test
    fun networkTypesAreSentOnListenAndOnEachChange() {
        val events = app.engine.listen(MainActivity.NETWORK_TYPE_CHANNEL)
        assertTrue(events.values.isEmpty())
        idleMain()
        assertEquals(1, events.values.size)
        val watcher = shadowOf(connectivity).networkCallbacks.single()
        watcher.onLost(ShadowNetwork.newInstance(0))
        idleMain()
        assertEquals(2, events.values.size)
        assertTrue(events.values.all { it is ArrayList<*> && it.isNotEmpty() })
        app.engine.cancel(MainActivity.NETWORK_TYPE_CHANNEL)
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }
}
