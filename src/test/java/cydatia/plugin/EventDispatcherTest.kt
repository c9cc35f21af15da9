/*
 * Checks that EventDispatcher sends the event map as onSpeechEvent for each of types 0 to 4, and
 * sends nothing when there is no callback channel.
 */
package cydatia.plugin

import app.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {
    private val app = startApp()
    private val plugin = app.plugins[1] as SpeechRecognizerPlugin
    private val event = hashMapOf<String, Any?>("event" to "x")

    @Test
    fun everyTypeSendsOnSpeechEvent() {
        for (type in 0..4) EventDispatcher(plugin, event, type).run()
        assertEquals(5, app.engine.toDart.count { it.method == "onSpeechEvent" && it.arguments == event })
    }

    @Test
    fun everyTypeSurvivesAGoneChannel() {
        // With a null channel, each type skips sending and nothing throws.
        plugin.callbackChannel = null
        for (type in 0..4) EventDispatcher(plugin, event, type).run()
        assertTrue(app.engine.toDart.isEmpty())
    }
}
