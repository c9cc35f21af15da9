package app.callback

import activity.ComponentRegistry
import activityresult.CallbackEntry
import android.app.Instrumentation
import android.content.Context
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.dispatch.RequestListener
import app.idleMain
import app.startApp
import browser.TabCallback
import callbacks.CallbackDispatcher
import callbacks.ResultInfo
import camera.ControlCanceledException
import camera.SessionHolder
import camera2.TorchController
import chat.ChatChannel
import chat.FileMessageHandlerB
import chat.FileMessageHandlerC
import chat.MessageChannelHandler
import chat.MessageEventHandlerB
import chat.MessageEventHandlerC
import chat.MessageMapBuilder
import chat.ResultHandler
import com.hyphenate.chat.EMMessage
import concurrent.Completer
import contract.ResultHolder
import drm.ResultPair
import enginehost.LocalEngine
import events.EventOutput
import host.CallbackHost
import io.flutter.plugins.camera.c_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import payload.Payload
import player.ForwardingListener
import reply.ReplyResult
import results.ChannelResult
import sink.EventSink
import source.ParamValue
import support.EventResultHandler
import java.util.concurrent.CopyOnWriteArraySet

@RunWith(RobolectricTestRunner::class)
class CallbackRunnableTest {
    private val app = startApp()
    private val got = ArrayList<Any?>()
    private val cameras = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private fun addCamera(id: String, flash: Boolean) =
        shadowOf(cameras).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
        })

    @Test
    fun listenersNotReleasedGetTheEvent() {
        val entries = CopyOnWriteArraySet(listOf(ListenerEntry("a"), ListenerEntry("b").also { it.released = true }))
        CallbackRunnable(entries, 4, ListenerEvent { got.add(it) }, 0).run()
        CallbackRunnable(entries, -1, ListenerEvent { got.add(it) }, 0).run()
        assertEquals(listOf("a", "a"), got)
        assertEquals(setOf(4), entries.first().flags)
        assertTrue(entries.first().eventPending && entries.last().flags.isEmpty() && !entries.last().eventPending)
    }

    @Test
    fun errorIsPostedToTheChannelResult() {
        val reply = LocalEngine.Reply()
        CallbackRunnable(null as MessageMapBuilder?, object : ChannelResult, ReplyResult by reply {}, "failed", 301).run()
        idleMain()
        assertEquals("error 301: failed", reply.toString())
    }

    @Test
    fun progressOfEachHandlerReachesTheChatChannel() {
        val owner = MessageMapBuilder(ChatChannel(app.engine, "chat"))
        val handlers = listOf(MessageChannelHandler(owner), MessageChannelHandler(owner), FileMessageHandlerB(owner),
            FileMessageHandlerC(owner), MessageEventHandlerB(owner), MessageEventHandlerC(owner))
        handlers.forEachIndexed { i, handler -> CallbackRunnable(handler, 10 * i, if (i < 2) "l$i" else EMMessage("m$i"), i + 2).run() }
        assertEquals((0..5).map { mapOf("progress" to 10 * it, "localId" to if (it < 2) "l$it" else "m$it") },
            app.engine.toDart.map { assertEquals("chat onMessageProgressUpdate", "${it.channel} ${it.method}"); it.arguments })
    }

    @Test
    fun errorsReachTheEventSinkAndTheLog() {
        val events = LocalEngine.Events()
        val sink = object : EventSink, EventOutput by events {}
        CallbackRunnable(EventResultHandler(null, sink), 2, "lost", 8).run()
        CallbackRunnable(ResultHandler(sink), 3, "gone", 9).run()
        assertEquals(listOf(2 to "lost", 3 to "gone").map { mapOf("error" to mapOf("code" to it.first, "description" to it.second)) }, events.values)
        assertEquals(listOf("onError", "gone"), ShadowLog.getLogsForTag("callback").map { it.msg })
    }

    @Test
    fun resultsReachTheirListenerOrReceiver() {
        val period = ParamValue("p", -1)
        val forwarding = ForwardingListener { index, periodId, value -> got.add(listOf(index, periodId, value)) }
        CallbackRunnable(EventResultHandler(forwarding, null), 7, Pair(1, period), 10).run()
        CallbackRunnable(ResultPair(2, period), 8, forwarding.listener, 11).run()
        assertEquals(listOf(listOf(1, period, 7), listOf(2, period, 8)), got)
    }

    @Test
    fun activityResultGoesOnceToItsCallbackOrWaits() {
        val registry = ComponentRegistry()
        registry.requestCodeToKey[5] = "pick"
        CallbackRunnable(registry, 5, ResultHolder("early"), 12).run()
        assertEquals("early", registry.parsedPendingResults["pick"])
        registry.keyToCallback["pick"] = CallbackEntry { got.add(it) }
        registry.launchedKeys.add("pick")
        CallbackRunnable(registry, 5, ResultHolder("uri"), 12).run()
        CallbackRunnable(registry, 5, ResultHolder("again"), 12).run()
        CallbackRunnable(registry, 6, ResultHolder("unknown"), 12).run()
        assertEquals(listOf("uri"), got)
        val failure = IntentSender.SendIntentException("no sender")
        registry.launchedKeys.add("pick")
        CallbackRunnable(registry, 5, failure, 13).run()
        val cancelled = got[1] as Instrumentation.ActivityResult
        assertEquals(0, cancelled.resultCode)
        assertEquals(failure, cancelled.resultData.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"))
    }

    @Test
    fun callbacksReachTheirHostTabAndDispatcher() {
        val payload = Payload()
        val info = ResultInfo()
        val extras = Bundle()
        CallbackRunnable(SessionHolder(CallbackHost { code, data -> got.add(code to data) }), 1, "session", 14).run()
        CallbackRunnable(object : TabCallback {
            override fun onGreatestScrollPercentageIncreased(scrollPercentage: Int, extras: Bundle?) { got.add(scrollPercentage to extras) }
        }, 50, extras, 15).run()
        val dispatcher = object : CallbackDispatcher {
            override fun onPayload(id: Int, payload: Payload?) { got.add(id to payload) }
            override fun onInfo(id: Int, info: ResultInfo?) { got.add(id to info) }
        }
        CallbackRunnable(dispatcher, 3, payload, 16).run()
        CallbackRunnable(dispatcher, 4, info, 17).run()
        assertEquals(listOf(1 to "session", 50 to extras, 3 to payload, 4 to info), got)
    }

    @Test
    fun torchFollowsRequestsAndFailsWithoutFlashOrCamera() {
        addCamera("0", true)
        addCamera("1", false)
        val torch = TorchController(cameras, "0")
        val first = Completer()
        val second = Completer()
        torch.torchState = 1
        CallbackRunnable(torch, 1, second, 18).run()
        assertTrue(second.exception is ControlCanceledException && torch.torchState == 0 && !torch.torchEnabled)
        torch.active = true
        CallbackRunnable(torch, 1, first, 18).run()
        assertTrue(torch.torchEnabled && torch.torchState == 1 && shadowOf(cameras).getTorchMode("0"))
        val third = Completer()
        CallbackRunnable(torch, 0, third, 18).run()
        assertEquals("There is a new enableTorch being set", first.exception?.message)
        assertTrue(torch.pendingCompleter === third && torch.torchState == 0 && !shadowOf(cameras).getTorchMode("0"))
        val noFlash = Completer()
        CallbackRunnable(TorchController(cameras, "1"), 1, noFlash, 18).run()
        assertTrue(noFlash.exception is IllegalStateException)
    }

    @Test
    fun abortedSequenceAndDeviceErrorReachTheirDelegates() {
        addCamera("0", false)
        val handler = Handler(Looper.getMainLooper())
        lateinit var device: CameraDevice
        cameras.openCamera("0", object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) { device = camera }
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) {}
        }, handler)
        idleMain()
        lateinit var session: CameraCaptureSession
        device.createCaptureSession(listOf(), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(configured: CameraCaptureSession) { session = configured }
            override fun onConfigureFailed(failed: CameraCaptureSession) {}
        }, handler)
        idleMain()
        CallbackRunnable(RequestListener(object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(aborted: CameraCaptureSession, sequenceId: Int) { got.add(aborted to sequenceId) }
        }), 9, session, 19).run()
        CallbackRunnable(c_2(object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {}
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) { got.add(camera to error) }
        }), 2, device, 20).run()
        assertEquals(listOf(session to 9, device to 2), got)
    }
}
