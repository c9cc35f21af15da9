package app.callback

import activity.*
import analytics.*
import android.graphics.*
import android.net.Uri
import android.os.*
import android.util.Size
import android.view.Surface
import android.widget.TextView
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.dispatch.AudioListenerAdapter
import app.idleMain
import app.startApp
import audio.*
import camera.InputSurfaceRequest
import chat.*
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.hyphenate.chat.*
import com.hyphenate.exceptions.HyphenateException
import drm.*
import effects.*
import enginehost.LocalEngine
import events.EventOutput
import fonts.FontRequestCallback
import futures.SettableResult
import hls.*
import pip.*
import player.*
import playlist.PlaylistBundle
import processing.OutputSurface
import reply.ReplyResult
import results.ChannelResult
import sink.EventSink
import source.ParamValue
import support.*
import text.TextViewHelper
import trackers.ConstraintStateTracker
import work.ForegroundTask
import workers.RetryResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val engine = LocalEngine()
    private val channel = ChatChannel(engine, "chat")
    private val main = Handler(Looper.getMainLooper())

    private fun run(arg1: Int, target: Any?, obj: Any?) = DispatchRunnable(arg1, target, obj).run()

    private fun sent() = engine.toDart.map { it.method }

    private class Sink(val events: LocalEngine.Events = LocalEngine.Events()) : EventSink, EventOutput by events

    @Test
    fun providerValueIsReadWhenRun() {
        val provider = ValueProvider("old")
        val seen = ArrayList<Any?>()
        val task = DispatchRunnable(0, provider, consumer.ValueConsumer { seen.add(it) })
        provider.value = "new"
        task.run()
        assertEquals(listOf("new"), seen)
    }

    @Test
    fun inputSurfacesNeedTheGlThreadAndOutputsAreRegistered() {
        val renderer = GlRenderer(7, 8)
        val processor = DualSurfaceProcessor(renderer, { it.run() }, main)
        val request = InputSurfaceRequest(false, Size(1920, 1080))
        assertThrows(IllegalStateException::class.java) { run(1, processor, request) }
        renderer.initialized = true
        var offThread: Throwable? = null
        Thread { offThread = runCatching { run(1, processor, request) }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(offThread is IllegalStateException)
        renderer.glThread = Thread.currentThread()
        run(1, processor, InputSurfaceRequest(true, Size(640, 480)))
        run(1, processor, request)
        assertEquals(4, processor.inputCount)
        assertNotNull(request.surface)
        val frame = SurfaceTexture::class.java.getDeclaredMethod("postEventFromNative", WeakReference::class.java)
        frame.isAccessible = true
        frame.invoke(null, WeakReference(processor.secondaryTexture))
        frame.invoke(null, WeakReference(processor.primaryTexture))
        idleMain()
        assertEquals(1, processor.frameCount)

        val output = OutputSurface(Surface(SurfaceTexture(9)))
        run(2, processor, output)
        assertEquals(listOf(output.surface), renderer.outputSurfaces)
        assertSame(output.surface, processor.outputSurfaces[output])
    }

    @Test
    fun conversationsAreSortedAndSentAsOneList() {
        val reply = LocalEngine.Reply()
        val conversations = arrayListOf("a" to 1L, "b" to 3L, "c" to 2L).mapTo(ArrayList()) { (id, time) ->
            EMConversation(id).apply { lastMessage = EMMessage("m$id").apply { msgTime = time } }
        }
        run(3, UserInfoUpdateCallback(reply, "loadAllConversations", null, 0), conversations)
        idleMain()
        assertEquals(listOf("b", "c", "a"), ((reply.value as Map<*, *>)["loadAllConversations"] as List<*>).map { (it as Map<*, *>)["convId"] })
    }

    @Test
    fun sentMessagesReachTheChannelForEachHandler() {
        val owner = MessageMapBuilder(channel)
        listOf(FileMessageHandlerB(owner), FileMessageHandlerC(owner), MessageEventHandlerB(owner), MessageEventHandlerC(owner))
            .forEachIndexed { i, handler -> run(4 + i, handler, EMMessage("id$i").apply { body = EMFileMessageBody("f") }) }
        assertEquals(List(4) { "onMessageSuccess" }, sent())
        engine.toDart.forEachIndexed { i, call ->
            val arguments = call.arguments as Map<*, *>
            assertEquals("id$i", arguments["localId"])
            val body = (arguments["message"] as Map<*, *>)["body"] as Map<*, *>
            assertEquals(listOf("SUCCESSED", "PENDING"), listOf("fileStatus", "thumbnailStatus").map { body[it] }.let { if (i % 2 == 0) it else it.reversed() })
        }
    }

    @Test
    fun roomGroupAndPresenceChangesReachTheirChannelsOnTheMainThread() {
        run(8, ChatRoomListener(channel), EMChatRoom("r", "n"))
        run(9, GroupFileEventHandler(channel), EMGroup("g", "n"))
        run(10, PresenceHandler(channel), hashMapOf<String, Any?>("user" to "online"))
        assertEquals(listOf("onPresenceStatusChanged"), sent())
        idleMain()
        assertEquals(listOf("onPresenceStatusChanged", "onChatRoomChanged", "onGroupChanged"), sent())
        assertEquals(mapOf("type" to "onRoomSpecificationChanged", "room" to mapOf("roomId" to "r", "name" to "n")), engine.toDart[1].arguments)
        assertEquals(mapOf("type" to "onGroupSpecificationDidUpdate", "group" to mapOf("groupId" to "g", "name" to "n")), engine.toDart[2].arguments)
    }

    @Test
    fun resultsErrorsAndKeyedMapsReachTheirSinks() {
        val sink = Sink()
        run(11, EventResultHandler("data", sink), 5)
        run(11, EventResultHandler("data", sink), null)
        run(12, HyphenateException(201, "not logged in"), sink)
        run(13, MapResultHandler("room", sink), null)
        assertEquals(listOf(mapOf("data" to 5), emptyMap<String, Any?>(),
            mapOf("error" to mapOf("code" to 201, "description" to "not logged in")), mapOf("room" to null)), sink.events.values)
    }

    @Test
    fun constraintListenersGetTheCurrentState() {
        val tracker = ConstraintStateTracker("charging")
        val seen = ArrayList<Any?>()
        run(14, listOf(constraints.StateListener { seen.add(it); tracker.currentState = "low" }, constraints.StateListener { seen.add(it) }), tracker)
        assertEquals(listOf("charging", "low"), seen)
    }

    @Test
    fun foregroundWorkStartsUnlessCancelledAndConstraintWorkerRetriesOrFollows() {
        val worker = ConstraintTrackingWorker()
        val result = SettableResult()
        run(15, ForegroundTask(SettableResult(), worker), result)
        worker.h.set("done")
        assertEquals("done", result.get())
        val notStarted = SettableResult()
        run(15, ForegroundTask(SettableResult().apply { cancel(false) }, worker), notStarted)
        assertTrue(notStarted.isCancelled)

        val delegate = SettableResult()
        val following = ConstraintTrackingWorker()
        run(21, following, delegate)
        assertFalse(following.h.isDone)
        delegate.set("ok")
        assertEquals("ok", following.h.get())
        val unmet = ConstraintTrackingWorker().apply { g = true }
        run(21, unmet, delegate)
        assertTrue(unmet.h.get() is RetryResult)
    }

    @Test
    fun pictureInPictureIsPolledUntilItEnds() {
        val activity = startApp()
        activity.enterPictureInPictureMode()
        val controller = PipController(activity)
        val player = PipPlayer(null).apply { setPipActive(true) }
        controller.handler = main
        controller.checkTask = DispatchRunnable(16, controller, player)
        controller.checkTask!!.run()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(player.pipActive)
        activity.moveTaskToBack(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(player.pipActive)
        assertNull(controller.handler ?: controller.checkTask)
    }

    private fun timeline(vararg periods: Pair<Any?, Long>) = Timeline(mapOf(*periods))

    private fun state(timeline: Timeline, period: ParamValue, requestedUs: Long = 0L) = PlaybackState(timeline, period, requestedUs, 0L)

    @Test
    fun playbackInfoIsAppliedOnceItsAcknowledgementsReachZero() {
        val old = state(timeline("p0" to 0L), ParamValue("p0", -1))
        val sources = listOf(SourceSnapshot(timeline()), SourceSnapshot(timeline()))
        val core = PlayerCore(old, sources, AnalyticsCollector(PeriodTracker())).apply { pendingAcks = 3 }
        val children = arrayOf(timeline("p1" to 100L), timeline("p2" to 500_000L))
        val next = state(CompositeTimeline(children), ParamValue("p2", -1), 2_000_000L)
        run(18, core, InfoUpdate(2, true, 4, next))
        assertSame(old, core.playbackState)
        run(18, core, InfoUpdate(1, false, 0, next))
        assertSame(next, core.playbackState)
        assertEquals(children.toList(), sources.map { it.timeline })
        assertEquals(4 to 2_500_000L, core.discontinuityReason to core.discontinuityPositionUs)
        assertFalse(core.pendingDiscontinuity)

        run(18, core, InfoUpdate(0, true, 1, state(CompositeTimeline(children), ParamValue("p2", 0), 7L)))
        assertEquals(7L, core.discontinuityPositionUs)
        core.maskingIndex = 3
        run(18, core, InfoUpdate(0, false, 0, state(timeline(), ParamValue("p2", -1))))
        assertEquals(-1, core.maskingIndex)
        val oneChild = state(CompositeTimeline(arrayOf(timeline("p1" to 0L))), ParamValue("p1", -1))
        assertThrows(IllegalArgumentException::class.java) { run(18, core, InfoUpdate(0, false, 0, oneChild)) }
    }

    @Test
    fun readingPeriodEventIsSentAfterTheLock() {
        val analytics = AnalyticsCollector(PeriodTracker().apply { readingPeriod = ParamValue("p1", -1) })
        val events = ArrayList<Any?>()
        analytics.listeners.add { time, id, event -> events.addAll(listOf(time.period, id, event.index)) }
        run(19, Dispatcher(PlayerListener(PlayerCore(state(timeline(), ParamValue(null, -1)), emptyList(), analytics))), SyncState())
        assertEquals(listOf(ParamValue("p1", -1), 1013, 5), events)
    }

    @Test
    fun audioEventIsPostedWhenTheRendererHasAHandler() {
        val events = ArrayList<AudioEvent?>()
        val event = AudioEvent()
        for (handler in listOf(null, main)) run(20, AudioListenerAdapter(AudioRenderer(AudioEventDispatcher(handler) { events.add(it) })), event)
        assertTrue(events.isEmpty())
        idleMain()
        assertEquals(listOf(event), events)
    }

    @Test
    fun fetchedFontIsStoredAndSetOnTheTextView() {
        val activity = startApp()
        val attached = TextView(activity).also { activity.setContentView(it) }
        val detached = TextView(activity)
        val helper = TextViewHelper(Typeface.NORMAL).apply { asyncFontPending = true }
        run(22, FontRequestCallback(700, 2, helper, WeakReference(detached)), Typeface.SERIF)
        assertTrue(helper.fontTypeface !== Typeface.SERIF && helper.fontTypeface === detached.typeface)
        run(22, FontRequestCallback(-1, 0, helper, WeakReference(attached)), Typeface.MONOSPACE)
        assertTrue(attached.isAttachedToWindow && attached.typeface !== Typeface.MONOSPACE)
        idleMain()
        assertSame(Typeface.MONOSPACE, attached.typeface)
        helper.asyncFontPending = false
        run(22, FontRequestCallback(-1, 0, helper, WeakReference(detached)), Typeface.SERIF)
        assertSame(Typeface.MONOSPACE, helper.fontTypeface)
    }

    @Test
    fun drmSessionIsAcquiredWhilePreparedAndTheReferenceLives() {
        val manager = SessionManager(Looper.getMainLooper())
        val reference = SessionReference(manager, null)
        val format = media.MediaFormat("widevine")
        run(23, reference, format)
        manager.prepareCount = 1
        run(23, SessionReference(manager, null).apply { released = true }, format)
        assertTrue(reference.session == null && manager.references.isEmpty())
        run(23, reference, format)
        assertSame(format, reference.session!!.format)
        assertEquals(setOf(reference), manager.references)
    }

    @Test
    fun metadataAndBackCallback() {
        val metadata = UserMetadata()
        run(24, metadata, listOf("rollout"))
        assertEquals(listOf("rollout"), metadata.rolloutsState)
        val dispatcher = BackDispatcher()
        val callback = BackCallback {}
        run(26, dispatcher, callback)
        assertEquals(listOf(callback), dispatcher.callbacks)
    }

    @Test
    fun playlistBundleIsRefreshedOrLoadedFromItsUri() {
        val url = Uri.parse("https://example.com/media.m3u8")
        val bundle = PlaylistBundle(url)
        val tracker = PlaylistTracker().apply { bundles[url] = bundle }
        run(25, RefreshTask(SourceHolder(PlaylistSource(tracker))), PlaylistUrl(url))
        val next = Uri.parse("https://example.com/media.m3u8?_HLS_msn=2")
        bundle.loading = true
        run(27, bundle, next)
        assertFalse(bundle.loading)
        assertEquals(listOf(url, next), bundle.loadedUris)
    }

    @Test
    fun channelResultSwallowsOnlyIllegalStateAndSuppliersCompleteTasks() {
        val values = ArrayList<Any?>()
        class Result(val failure: RuntimeException?) : ChannelResult, ReplyResult by LocalEngine.Reply() {
            override fun success(result: Any?) { values.add(result); failure?.let { throw it } }
        }
        run(28, Result(null), "ok")
        run(28, Result(IllegalStateException("Reply already submitted")), "twice")
        assertEquals(listOf("ok", "twice"), values)
        assertThrows(IllegalArgumentException::class.java) { run(28, Result(IllegalArgumentException()), 1) }

        val done = TaskCompletionSource<Any?>()
        run(29, async.ResultSupplier { 42 }, done)
        assertEquals(42, done.task.result)
        val failed = TaskCompletionSource<Any?>()
        run(-1, async.ResultSupplier { throw java.io.IOException("offline") }, failed)
        assertEquals("offline", failed.task.exception!!.message)
    }
}
