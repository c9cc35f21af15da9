package app.callback

import activity.ComponentRegistry
import activityresult.CallbackEntry
import android.app.Instrumentation
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.impl.CameraDeviceImpl
import android.os.Bundle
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
import chat.*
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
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
    private val cameras = app.getSystemService(CameraManager::class.java)!!

    private fun addCamera(id: String, flash: Boolean) = shadowOf(cameras).addCamera(id,
        ShadowCameraCharacteristics.newCameraCharacteristics().also { shadowOf(it).set(FLASH_INFO_AVAILABLE, flash) })

    @Test
    fun listenersNotReleasedGetTheEvent() {
        val entries = CopyOnWriteArraySet(listOf(ListenerEntry("a"), ListenerEntry("b").also { it.released = true }))
        CallbackRunnable(entries, 4, ListenerEvent { got.add(it) }, 0).run()
        CallbackRunnable(entries, -1, ListenerEvent { got.add(it) }, 0).run()
        assertEquals(listOf("a", "a", 4, true, false), got + entries.first().flags + entries.first().eventPending + entries.last().eventPending)
    }

    @Test
    fun errorAndProgressReachTheChatChannels() {
        val reply = LocalEngine.Reply()
        CallbackRunnable(null as MessageMapBuilder?, object : ChannelResult, ReplyResult by reply {}, "failed", 301).run()
        idleMain()
        assertEquals("error 301: failed", reply.toString())
        val owner = MessageMapBuilder(ChatChannel(app.engine, "chat"))
        val handlers = listOf(MessageChannelHandler(owner), MessageChannelHandler(owner), FileMessageHandlerB(owner),
            FileMessageHandlerC(owner), MessageEventHandlerB(owner), MessageEventHandlerC(owner))
        handlers.forEachIndexed { i, handler -> CallbackRunnable(handler, i, if (i < 2) "l$i" else EMMessage("m$i"), i + 2).run() }
        assertEquals((0..5).map { "chat onMessageProgressUpdate {progress=$it, localId=${if (it < 2) "l" else "m"}$it}" },
            app.engine.toDart.map { "${it.channel} ${it.method} ${it.arguments}" })
    }

    @Test
    fun errorsReachTheEventSinkAndTheLog() {
        val events = LocalEngine.Events()
        val sink = object : EventSink, EventOutput by events {}
        CallbackRunnable(EventResultHandler(null, sink), 2, "lost", 8).run()
        CallbackRunnable(ResultHandler(sink), 3, "gone", 9).run()
        assertEquals("[{error={code=2, description=lost}}, {error={code=3, description=gone}}]", events.values.toString())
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
        registry.keyToCallback["pick"] = CallbackEntry { got.add(it) }
        registry.launchedKeys.add("pick")
        for (value in listOf("uri", "again")) CallbackRunnable(registry, 5, ResultHolder(value), 12).run()
        assertEquals(listOf("early", "uri"), listOf(registry.parsedPendingResults["pick"]) + got)
        val failure = IntentSender.SendIntentException("no sender")
        registry.launchedKeys.add("pick")
        CallbackRunnable(registry, 5, failure, 13).run()
        val cancelled = got[1] as Instrumentation.ActivityResult
        assertEquals(0 to failure, cancelled.resultCode to cancelled.resultData.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"))
    }

    @Test
    fun callbacksReachTheirHostTabAndDispatcher() {
        val values = listOf("session", Bundle(), Payload(), ResultInfo())
        val dispatcher = object : CallbackDispatcher, TabCallback {
            override fun onPayload(id: Int, payload: Payload?) { got.add(id to payload) }
            override fun onInfo(id: Int, info: ResultInfo?) { got.add(id to info) }
            override fun onGreatestScrollPercentageIncreased(scrollPercentage: Int, extras: Bundle?) { got.add(scrollPercentage to extras) }
        }
        CallbackRunnable(SessionHolder(CallbackHost { code, data -> got.add(code to data) }), 0, values[0], 14).run()
        for (what in 15..17) CallbackRunnable(dispatcher, what - 14, values[what - 14], what).run()
        assertEquals(values.indices.map { it to values[it] }, got)
    }

    @Test
    fun torchFollowsRequestsAndFailsWithoutFlashOrCamera() {
        addCamera("0", true)
        addCamera("1", false)
        val torch = TorchController(cameras, "0")
        val completers = List(4) { Completer() }
        torch.torchState = 1
        CallbackRunnable(torch, 1, completers[0], 18).run()
        assertTrue(completers[0].exception is ControlCanceledException && torch.torchState == 0 && !torch.torchEnabled)
        torch.active = true
        CallbackRunnable(torch, 1, completers[1], 18).run()
        assertTrue(torch.torchEnabled && torch.torchState == 1 && shadowOf(cameras).getTorchMode("0"))
        CallbackRunnable(torch, 0, completers[2], 18).run()
        assertEquals("There is a new enableTorch being set", completers[1].exception?.message)
        assertTrue(torch.pendingCompleter === completers[2] && torch.torchState == 0 && !shadowOf(cameras).getTorchMode("0"))
        CallbackRunnable(TorchController(cameras, "1"), 1, completers[3], 18).run()
        assertTrue(completers[3].exception is IllegalStateException)
    }

    @Test
    fun abortedSequenceAndDeviceErrorReachTheirDelegates() {
        val device = Shadow.newInstanceOf(CameraDeviceImpl::class.java)
        val session = Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)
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
