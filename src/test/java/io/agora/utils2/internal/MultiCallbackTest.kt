/*
 * Checks the time zone channel and several MultiCallback modes chosen by the integer given to its
 * constructor. Mode 13 turns an item source into a list and mode 14 encodes a session event as
 * UTF-8 JSON. Modes 15 and 14 create different registrar components.
 */
package io.agora.utils2.internal

import android.view.WindowInsets
import app.startApp
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import model.ItemSource
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sessions.SessionEvent
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MultiCallbackTest {
    @Test
    fun timeZoneChannelAnswersTheDefaultZone() {
        val app = startApp()
        assertEquals("success " + TimeZone.getDefault().id, app.engine.call("time_zone", "getTimeZone").toString())
        // Only getTimeZone is handled, and any other method answers notImplemented.
        assertEquals("notImplemented", app.engine.call("time_zone", "getLocale").toString())
    }

    @Test
    fun applyConvertsItemsOrEncodesTheSessionEvent() {
        assertEquals(listOf(1, 2), MultiCallback(13).apply(ItemSource(setOf(1, 2))))
        val bytes = MultiCallback(14).apply(SessionEvent(SessionEvent.EventType.SESSION_START, "s1", 5)) as ByteArray
        val json = JSONObject(String(bytes, Charsets.UTF_8))
        // The timestamp field keeps the event's value of 5, read back as a long.
        assertEquals(listOf("SESSION_START", "s1", 5L), listOf(json.getString("event_type"), json.getString("session_id"), json.getLong("event_timestamp_us")))
    }

    @Test
    fun createBuildsThroughTheRegistrar() {
        val names = listOf(15, 14).map { (MultiCallback(it).create(null) as FirebaseSessionsRegistrar.Component).name }
        assertEquals(listOf("SessionsSettings", "FirebaseSessions"), names)
        assertSame(WindowInsets.CONSUMED, MultiCallback.consumedInsets())
        // consumedInsets returns the shared consumed insets, and backDispatcher gives null for a
        // null argument.
        assertNull(MultiCallback.backDispatcher(null))
    }
}
