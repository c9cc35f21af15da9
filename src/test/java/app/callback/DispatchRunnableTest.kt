/*
 * Drives DispatchRunnable, built from an integer opcode, a target and one argument, through run()
 * and checks what each target does afterwards. Each test groups opcodes by area: GL surfaces, chat
 * callbacks, result sinks and tasks, work constraints, fonts and picture-in-picture, playback and
 * DRM, and a few single-purpose targets. Every test gets its own LocalEngine, whose toDart list
 * collects the calls sent to the Dart side in order. Work posted to the main looper only shows
 * after idleMain, so checks on channel messages, replies or typefaces come after that call.
 */
package app.callback

import activity.*
import analytics.*
import android.graphics.*
import android.net.*
import android.os.*
import android.util.Size
import android.view.*
import android.widget.*
import androidx.work.impl.workers.*
import app.*
import audio.*
import camera.*
import chat.*
import com.google.android.gms.tasks.*
import com.hyphenate.chat.*
import drm.*
import effects.*
import enginehost.*
import fonts.*
import futures.*
import hls.*
import pip.*
import player.*
import source.*
import support.*
import work.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.lang.ref.*
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val engine = LocalEngine()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Builds a new DispatchRunnable per call and runs it on the test thread, so exceptions from
     * the target reach the caller; the assertThrows checks depend on that.
     */
    private fun run(arg1: Int, target: Any?, obj: Any?) = DispatchRunnable(arg1, target, obj).run()

    @Test
    fun inputSurfacesNeedTheGlThreadAndOutputsAreRegistered() {
        val renderer = GlRenderer(7, 8)
        val processor = DualSurfaceProcessor(renderer, { it.run() }, main)
        val request = InputSurfaceRequest(false, Size(1920, 1080))
        // Opcode 1 refuses an input-surface request twice: first while the renderer is not
        // initialized, then while the current thread is not the renderer's glThread. It succeeds
        // only once both hold.
        assertThrows(IllegalStateException::class.java) { run(1, processor, request) }
        renderer.initialized = true
        assertThrows(IllegalStateException::class.java) { run(1, processor, request) }
        renderer.glThread = Thread.currentThread()
        run(1, processor, InputSurfaceRequest(true, Size(640, 480)))
        run(1, processor, request)
        assertNotNull(request.surface)
        // Calls SurfaceTexture's private static postEventFromNative to fake a frame-available
        // event on the processor's secondary texture. The event reaches the processor through a
        // looper, so idleMain runs before frameCount is expected to be 1.
        SurfaceTexture::class.java.getDeclaredMethod("postEventFromNative", WeakReference::class.java)
            .apply { isAccessible = true }.invoke(null, WeakReference(processor.secondaryTexture))
        idleMain()
        assertEquals(1, processor.frameCount)

        val output = processing.OutputSurface(Surface(SurfaceTexture(9)))
        // Opcode 2 registers the output twice: its Surface goes into the renderer's list, and the
        // processor's map stores that Surface under the OutputSurface object.
        run(2, processor, output)
        assertEquals(listOf(output.surface), renderer.outputSurfaces)
        assertSame(output.surface, processor.outputSurfaces[output])
    }

    @Test
    fun conversationsAreSortedAndMessagesAndRoomGroupAndPresenceChangesReachTheChannel() {
        val reply = LocalEngine.Reply()
        // mapIndexedTo passes the index as the id and the list value as the time, so conversation
        // "0" has time 1, "1" has time 3 and "2" has time 2. The expected order "1", "2", "0" is
        // therefore newest last message first.
        val conversations = arrayListOf(1L, 3L, 2L).mapIndexedTo(ArrayList()) { id, time ->
            EMConversation("$id").apply { lastMessage = EMMessage("m").apply { msgTime = time } }
        }
        // The answer is stored under the method name "loadAllConversations" and only appears after
        // idleMain. Each entry is a map that carries its convId.
        run(3, UserInfoUpdateCallback(reply, "loadAllConversations", null, 0), conversations)
        idleMain()
        assertEquals(listOf("1", "2", "0"), ((reply.value as Map<*, *>)["loadAllConversations"] as List<*>).map { (it as Map<*, *>)["convId"] })
        val channel = ChatChannel(engine, "chat")
        val owner = MessageMapBuilder(channel)
        val messages = List(4) { EMMessage("id$it").apply { body = EMFileMessageBody("f") } }
        // Opcodes 4 to 7 go to the four handlers in this order, each with its own message. Their
        // onMessageSuccess calls are in toDart before any idleMain. The B handlers mark the
        // download SUCCESSED and the C handlers leave it PENDING.
        listOf(FileMessageHandlerB(owner), FileMessageHandlerC(owner), MessageEventHandlerB(owner), MessageEventHandlerC(owner))
            .forEachIndexed { i, handler -> run(4 + i, handler, messages[i]) }
        assertEquals(List(4) { "id$it" }, engine.toDart.map { (it.arguments as Map<*, *>)["localId"] })
        assertEquals("[SUCCESSED, PENDING, SUCCESSED, PENDING]", messages.map { it.body?.downloadStatus }.toString())
        run(8, ChatRoomListener(channel), EMChatRoom("r", "n"))
        run(9, GroupFileEventHandler(channel), EMGroup("g", "n"))
        run(10, PresenceHandler(channel), hashMapOf("user" to "online"))
        idleMain()
        // Presence is dispatched last but lands before the room and group events. So opcode 10
        // sends at once, while opcodes 8 and 9 wait in the main looper until idleMain.
        assertEquals(List(4) { "onMessageSuccess" } + listOf("onPresenceStatusChanged", "onChatRoomChanged", "onGroupChanged"), engine.toDart.map { it.method })
    }

    @Test
    fun resultsReachTheirSinksChannelResultsAndTasks() {
        val events = LocalEngine.Events()
        // Opcode 11 sends {"data": 5} for a value and an empty map for null. Opcode 13 below keeps
        // the key with a null value instead. Opcode 12 turns the HyphenateException into an error
        // map with its code and description.
        run(11, EventResultHandler("data", events), 5)
        run(11, EventResultHandler("data", events), null)
        run(12, com.hyphenate.exceptions.HyphenateException(201, "not logged in"), events)
        run(13, MapResultHandler("room", events), null)
        val tasks = List(2) { TaskCompletionSource<Any?>() }
        run(29, async.ResultSupplier { 42 }, tasks[0])
        // Opcode -1 takes the same path as 29 here. The supplier's value completes the first task,
        // and the IOException thrown by the second supplier becomes that task's exception.
        run(-1, async.ResultSupplier { throw java.io.IOException("offline") }, tasks[1])
        assertEquals(42 to "offline", tasks[0].task.result to tasks[1].task.exception?.message)

        // Forwards success to the shared events sink and then throws the given exception, so
        // opcode 28 can be seen both delivering the value and handling a failure.
        class Result(val failure: RuntimeException) : reply.ReplyResult by LocalEngine.Reply() {
            override fun success(result: Any?) { events.success(result); throw failure }
        }
        run(28, Result(IllegalStateException()), "ok")
        // Both values reach the sink. Opcode 28 swallows the IllegalStateException thrown from
        // success, but lets the IllegalArgumentException through.
        assertThrows(IllegalArgumentException::class.java) { run(28, Result(IllegalArgumentException()), 1) }
        assertEquals(listOf(mapOf("data" to 5), emptyMap<Any, Any>(),
            mapOf("error" to mapOf("code" to 201, "description" to "not logged in")), mapOf("room" to null), "ok", 1), events.values)
    }

    @Test
    fun constraintStateReachesListenersAndForegroundWorkStartsUnlessCancelledAndConstraintWorkerRetriesOrFollows() {
        val tracker = trackers.ConstraintStateTracker("charging")
        val seen = ArrayList<Any?>()
        val listener = constraints.StateListener { seen.add(it); tracker.currentState = "low" }
        // The same listener is passed twice and switches the tracker to "low" on its first call.
        // Seeing "charging" then "low" shows that opcode 14 reads the tracker's state once per
        // listener, not once before the loop.
        run(14, listOf(listener, listener), tracker)
        assertEquals(listOf("charging", "low"), seen)

        val worker = ConstraintTrackingWorker()
        val result = SettableResult()
        // Opcode 15 ties the given result to the worker's future: setting the future to "done"
        // completes the result with it. When the ForegroundTask's own result is already cancelled,
        // the target result is cancelled instead.
        run(15, ForegroundTask(SettableResult(), worker), result)
        worker.future.set("done")
        assertEquals("done", result.get())
        val notStarted = SettableResult()
        run(15, ForegroundTask(SettableResult().apply { cancel(false) }, worker), notStarted)
        assertTrue(notStarted.isCancelled)

        // Opcode 21 copies the finished result ("done") into the worker's future when constraints
        // are met. A worker with unmet constraints gets a RetryResult instead.
        assertEquals("done", ConstraintTrackingWorker().also { run(21, it, result) }.future.get())
        val unmet = ConstraintTrackingWorker().apply { areConstraintsUnmet = true }
        run(21, unmet, result)
        assertTrue(unmet.future.get() is workers.RetryResult)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fetchedFontIsSetOnTheTextViewAndPictureInPictureIsPolledUntilItEnds() {
        val activity = startApp()
        val attached = TextView(activity).also { activity.setContentView(it) }
        val detached = TextView(activity)
        val helper = text.TextViewHelper(Typeface.NORMAL).apply { asyncFontPending = true }
        // Opcode 22 builds the helper's fontTypeface with weight 700 and italic. It sets that
        // typeface on the detached view right away. For the attached view the typeface is only
        // applied after idleMain.
        run(22, FontRequestCallback(700, 2, helper, WeakReference(detached)), Typeface.SERIF)
        assertEquals(listOf(700, true, detached.typeface), helper.fontTypeface!!.run { listOf(weight, isItalic, this) })
        run(22, FontRequestCallback(-1, 0, helper, WeakReference(attached)), Typeface.MONOSPACE)
        assertTrue(attached.typeface !== Typeface.MONOSPACE)
        idleMain()
        assertSame(Typeface.MONOSPACE, attached.typeface)

        activity.enterPictureInPictureMode()
        val player = PipPlayer(null).apply { setPipActive(true) }
        // checkTask is opcode 16 on the controller, so each run checks the player and, while
        // picture-in-picture lasts, schedules itself again on the main handler.
        val controller = PipController(activity).apply { handler = main; checkTask = DispatchRunnable(16, this, player) }
        controller.checkTask!!.run()
        val looper = shadowOf(main.looper)
        // After 300 ms of polling the player is still active. Once the task goes to the back, one
        // more 100 ms poll turns it off, and the controller sets both handler and checkTask to
        // null.
        looper.idleFor(Duration.ofMillis(300))
        assertTrue(player.pipActive)
        activity.moveTaskToBack(true)
        looper.idleFor(Duration.ofMillis(100))
        assertFalse(player.pipActive)
        assertNull(controller.handler ?: controller.checkTask)
    }

    /**
     * Maps period ids to a microsecond value; the playback test adds the value for "p2" to the
     * requested position.
     */
    private fun timeline(vararg periods: Pair<Any?, Long>) = Timeline(mapOf(*periods))

    private fun state(timeline: Timeline, period: ParamValue, requestedUs: Long = 0L) = PlaybackState(timeline, period, requestedUs, 0L)

    @Test
    fun playbackInfoIsAppliedOnceItsAcknowledgementsReachZeroPlayerEventsAreSentAndDrmSessionsAcquired() {
        val old = state(timeline("p0" to 0L), ParamValue("p0", -1))
        val sources = listOf(SourceSnapshot(timeline()), SourceSnapshot(timeline()))
        val analytics = AnalyticsCollector(PeriodTracker().apply { readingPeriod = ParamValue("p1", -1) })
        val core = PlayerCore(old, sources, analytics).apply { pendingAcks = 3 }
        val children = arrayOf(timeline("p1" to 100L), timeline("p2" to 500_000L))
        val next = state(CompositeTimeline(children), ParamValue("p2", -1), 2_000_000L)
        // The update acknowledges 2 of the 3 pending acks, so the old state stays. The next update
        // brings the count to 0 and applies its state.
        run(18, core, InfoUpdate(2, true, 4, next))
        assertSame(old, core.playbackState)
        run(18, core, InfoUpdate(1, false, 0, next))
        assertSame(next, core.playbackState)
        // Each child of the composite timeline goes to the source at the same index. A composite
        // with one child for two sources throws IllegalArgumentException.
        assertEquals(children.toList(), sources.map { it.timeline })
        // The reason 4 comes from the first update, because the applying update passes false and
        // 0. The position is 2_000_000 requested plus 500_000 for "p2", giving 2_500_000. The
        // pending flag is cleared after applying.
        assertEquals(4 to 2_500_000L, core.discontinuityReason to core.discontinuityPositionUs)
        assertFalse(core.pendingDiscontinuity)

        val oneChild = state(CompositeTimeline(arrayOf(timeline("p1" to 0L))), next.periodId)
        assertThrows(IllegalArgumentException::class.java) { run(18, core, InfoUpdate(0, false, 0, oneChild)) }

        val events = ArrayList<Any?>()
        analytics.listeners.add { time, id, event -> events.addAll(listOf(time.period, id, event.index)) }
        run(19, Dispatcher(PlayerListener(core)), SyncState())
        // Opcode 19 reports to the analytics listeners with the tracker's reading period p1, the
        // id 1013 and the event's index 5.
        assertEquals(listOf(ParamValue("p1", -1), 1013, 5), events)

        val event = AudioEvent()
        // The events list already holds three entries from the previous check. The dispatcher
        // without a handler adds nothing, while the one on main delivers the event as the fourth
        // entry after idleMain.
        for (handler in listOf(null, main)) run(20, app.dispatch.AudioListenerAdapter(AudioRenderer(AudioEventDispatcher(handler) { events.add(it) })), event)
        assertEquals(3, events.size)
        idleMain()
        assertEquals(event, events[3])

        val manager = SessionManager(main.looper)
        val reference = SessionReference(manager, null)
        val format = media.MediaFormat("widevine")
        // With prepareCount 0, and later with a released reference, opcode 23 acquires no session.
        // Only a live reference on a prepared manager gets a session for the format and is added
        // to the manager's references.
        run(23, reference, format)
        manager.prepareCount = 1
        run(23, SessionReference(manager, null).apply { released = true }, format)
        assertTrue(reference.session == null && manager.references.isEmpty())
        run(23, reference, format)
        assertSame(format, reference.session!!.format)
        assertEquals(setOf(reference), manager.references)
    }

    @Test
    fun providerValueMetadataBackCallbackAndPlaylistBundleReachTheirTargets() {
        val provider = ValueProvider("old")
        var seen: Any? = null
        val task = DispatchRunnable(0, provider, consumer.ValueConsumer { seen = it })
        provider.value = "new"
        // Opcode 0 reads the provider's value when run, not when the runnable is built, so the
        // consumer sees "new".
        task.run()
        assertEquals("new", seen)
        val metadata = com.google.firebase.crashlytics.internal.metadata.UserMetadata()
        run(24, metadata, listOf("rollout"))
        assertEquals(listOf("rollout"), metadata.rolloutsState)
        val dispatcher = BackDispatcher()
        val callback = BackCallback {}
        run(26, dispatcher, callback)
        assertEquals(listOf(callback), dispatcher.callbacks)
        val url = Uri.parse("https://example.com/media.m3u8")
        val bundle = playlist.PlaylistBundle(url)
        // Opcode 25 reaches the tracker's bundle for the URL through the holder and source, and
        // loads it; opcode 27 then loads the next URI and clears loading.
        run(25, RefreshTask(SourceHolder(PlaylistSource(PlaylistTracker().apply { bundles[url] = bundle }))), PlaylistUrl(url))
        val next = Uri.parse("$url?_HLS_msn=2")
        bundle.loading = true
        run(27, bundle, next)
        assertFalse(bundle.loading)
        assertEquals(listOf(url, next), bundle.loadedUris)
    }
}
