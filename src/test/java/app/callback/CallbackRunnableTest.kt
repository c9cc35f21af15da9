/*
 * Runs CallbackRunnable directly for each of its case codes (the last argument, called what here)
 * and checks where each case sends its data. The targets are listener sets, chat channels, event
 * sinks and the log, result listeners, the activity result registry, host and tab dispatchers,
 * camera callbacks and a torch controller. Most cases append what they receive to got, and one
 * assertion per test compares the whole list.
 */
package app.callback

import activity.*
import activityresult.*
import android.app.Instrumentation
import android.content.*
import android.hardware.camera2.*
import android.hardware.camera2.impl.*
import android.os.Bundle
import android.util.Pair
import app.*
import app.dispatch.*
import browser.*
import callbacks.*
import camera.*
import camera2.*
import chat.*
import com.hyphenate.chat.*
import concurrent.*
import contract.*
import drm.*
import enginehost.*
import events.*
import host.*
import io.flutter.plugins.camera.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.*
import org.robolectric.shadows.*
import payload.*
import player.*
import reply.*
import results.*
import sink.*
import source.*
import support.*
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class CallbackRunnableTest {
    // JUnit makes a new instance for each test, so every test gets a freshly started app and an
    // empty got.
    private val app = startApp()
    private val got = ArrayList<Any?>()

    // Builds one CallbackRunnable and runs it at once on the test thread.
    private fun runCase(obj: Any?, arg1: Int, data: Any?, what: Int) = CallbackRunnable(obj, arg1, data, what).run()

    @Test
    fun listenersNotReleasedGetTheEvent() {
        // b is released, so only a should receive events.
        val entries = CopyOnWriteArraySet(listOf(ListenerEntry("a"), ListenerEntry("b").also { it.released = true }))
        for (id in listOf(4, -1)) runCase(entries, id, ListenerEvent { got.add(it) }, 0)
        // got holds a once per run. After ids 4 and then -1, a's flags read 4 and a has an event
        // pending while b does not.
        assertEquals(listOf("a", "a", 4, true, false), got + entries.first().flags + entries.first().eventPending + entries.last().eventPending)
    }

    @Test
    fun errorAndProgressReachTheChatChannels() {
        val reply = LocalEngine.Reply()
        // With no owner, case 301 answers the reply with an error coded 301 whose message is the
        // data; idleMain runs posted work before the check.
        CallbackRunnable(null as MessageMapBuilder?, reply, "failed", 301).run()
        idleMain()
        assertEquals("error 301: failed", reply.toString())
        val owner = MessageMapBuilder(ChatChannel(app.engine, "chat"))
        // Six handlers share one owner and run with codes 2 to 7 and i as arg1. The first two get
        // a string id, the rest an EMMessage.
        listOf(::MessageChannelHandler, ::MessageChannelHandler, ::FileMessageHandlerB,
            ::FileMessageHandlerC, ::MessageEventHandlerB, ::MessageEventHandlerC).map { it(owner) }
            .forEachIndexed { i, handler -> runCase(handler, i, if (i < 2) "m$i" else EMMessage("m$i"), i + 2) }
        // Each case sends onMessageProgressUpdate on chat with progress equal to its arg1 and
        // localId equal to its message id, in order.
        assertEquals((0..5).map { "chat onMessageProgressUpdate {progress=$it, localId=m$it}" },
            app.engine.toDart.map { "${it.channel} ${it.method} ${it.arguments}" })
    }

    @Test
    fun errorsReachTheEventSinkAndTheLogAndResultsTheirListenerOrReceiver() {
        val events = LocalEngine.Events()
        // Codes 8 and 9 put the arg1 code and the text into the sink as one error map each.
        runCase(EventResultHandler(null, events), 2, "lost", 8)
        runCase(ResultHandler(events), 3, "gone", 9)
        assertEquals("[{error={code=2, description=lost}}, {error={code=3, description=gone}}]", events.values.toString())
        // The log under tag callback gets onError from case 8 and the text itself from case 9.
        assertEquals(listOf("onError", "gone"), ShadowLog.getLogsForTag("callback").map { it.msg })
        val period = ParamValue("p", -1)
        val forwarding = ForwardingListener { index, periodId, value -> got.add(listOf(index, periodId, value)) }
        // Code 10 takes the index and period from the Pair and the value from arg1. Code 11 takes
        // them from the ResultPair and its listener from data.
        runCase(EventResultHandler(forwarding, null), 7, Pair(1, period), 10)
        runCase(ResultPair(2, period), 8, forwarding.listener, 11)
        assertEquals(listOf(listOf(1, period, 7), listOf(2, period, 8)), got)
    }

    @Test
    fun activityResultGoesOnceToItsCallbackOrWaits() {
        val registry = ComponentRegistry()
        registry.requestCodeToKey[5] = "pick"
        // A result for request code 5 that arrives before any callback is registered is kept under
        // its key as a parsed pending result.
        runCase(registry, 5, ResultHolder("early"), 12)
        registry.keyToCallback["pick"] = CallbackEntry { got.add(it) }
        registry.launchedKeys.add("pick")
        // With the callback registered and the key launched, uri reaches the callback but again
        // does not, and early stays pending.
        for (value in listOf("uri", "again")) runCase(registry, 5, ResultHolder(value), 12)
        assertEquals(listOf("early", "uri"), listOf(registry.parsedPendingResults["pick"]) + got)
        val failure = IntentSender.SendIntentException()
        // Code 13 turns the exception into a pending ActivityResult with result code 0 and the
        // exception under the contract's extra.
        runCase(registry, 5, failure, 13)
        (registry.pendingResults["pick"] as Instrumentation.ActivityResult).run {
            assertEquals(0 to failure, resultCode to resultData.getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"))
        }
    }

    @Test
    fun callbacksReachTheirHostTabDispatcherAndCameraDelegates() {
        // One value per case; got should end with each value paired with its index, which is also
        // that case's arg1.
        val values = listOf("session", Bundle(), Payload(), ResultInfo())
        val dispatcher = object : CallbackDispatcher, TabCallback {
            override fun onPayload(id: Int, payload: Payload?) { got.add(id to payload) }
            override fun onInfo(id: Int, info: ResultInfo?) { got.add(id to info) }
            override fun onGreatestScrollPercentageIncreased(scrollPercentage: Int, extras: Bundle?) { got.add(scrollPercentage to extras) }
        }
        runCase(SessionHolder(CallbackHost { code, data -> got.add(code to data) }), 0, values[0], 14)
        // The parameter types decide the route: 15 reaches onGreatestScrollPercentageIncreased
        // with the Bundle, 16 reaches onPayload and 17 reaches onInfo.
        for (what in 15..17) runCase(dispatcher, what - 14, values[what - 14], what)
        // Shadow instances give a device and a session without opening a camera.
        val device = Shadow.newInstanceOf(CameraDeviceImpl::class.java)
        val session = Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)
        // Code 19 calls onCaptureSequenceAborted with the session and arg1 as the sequence id;
        // code 20 calls onError with the device and arg1.
        runCase(RequestListener(object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureSequenceAborted(aborted: CameraCaptureSession, sequenceId: Int) { got.add(aborted to sequenceId) }
        }), 9, session, 19)
        runCase(StateCallbackHolder(object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {}
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) { got.add(camera to error) }
        }), 2, device, 20)
        assertEquals(values.indices.map { it to values[it] } + listOf(session to 9, device to 2), got)
    }

    @Test
    fun torchFollowsRequestsAndFailsWithoutFlashOrCamera() {
        val cameras = app.getSystemService(CameraManager::class.java)!!
        // The two cameras are named by whether their characteristics report a flash.
        for (flash in listOf(true, false)) shadowOf(cameras).addCamera("$flash",
            ShadowCameraCharacteristics.newCameraCharacteristics().also { shadowOf(it).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash) })
        val torch = TorchController(cameras, "true").apply { torchState = 1 }
        val completers = List(4) { Completer() }
        // A request while the controller is not active fails with ControlCanceledException and
        // drops torchState from 1 to 0.
        runCase(torch, 1, completers[0], 18)
        assertTrue(completers[0].exception is ControlCanceledException && torch.torchState == 0)
        torch.active = true
        runCase(torch, 1, completers[1], 18)
        assertTrue(torch.torchEnabled && torch.torchState == 1 && shadowOf(cameras).getTorchMode("true"))
        // A newer request cancels the earlier completer, becomes the pending one and turns the
        // torch off.
        runCase(torch, 0, completers[2], 18)
        assertTrue(completers[1].exception is ControlCanceledException && torch.pendingCompleter === completers[2] && !shadowOf(cameras).getTorchMode("true"))
        // On the camera without a flash, the request fails with IllegalStateException rather than
        // the cancel seen above.
        runCase(TorchController(cameras, "false"), 1, completers[3], 18)
        assertTrue(completers[3].exception is IllegalStateException)
    }
}
