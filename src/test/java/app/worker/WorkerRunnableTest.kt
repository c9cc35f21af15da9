package app.worker

import android.app.*
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.attribution.AttributionListener
import app.billing.BillingClientCore
import app.billing.RecognitionRequest
import app.common.ListenerBridge
import app.common.WorkSpecRecord
import app.concurrent.TransformedFuture
import app.coroutines.ResumableContinuation
import app.dispatch.LimitedDispatcher
import app.executor.SequentialExecutor
import app.executor.WorkerState
import app.idleMain
import app.lifecycle.ActivityCallbacks
import app.links.ShortLinkListener
import app.load.LoadJob
import app.mlkit.MlKitException
import app.plugin.SdkPlugin
import app.reply.UiThreadReply
import app.request.ResourceRequest
import app.result.ReplyHandler
import app.serial.SerialQueue
import app.speech.ParticipantRequest
import app.work.WorkerExecution
import app.workcore.*
import app.workfuture.SettableResultFuture
import app.workutil.*
import com.google.android.gms.tasks.TaskCompletionSource
import com.microsoft.cognitiveservices.speech.*
import com.microsoft.cognitiveservices.speech.intent.IntentRecognitionResult
import com.microsoft.cognitiveservices.speech.intent.IntentRecognizer
import com.microsoft.cognitiveservices.speech.transcription.Conversation
import com.microsoft.cognitiveservices.speech.transcription.Participant
import engine.EngineBinding
import enginehost.LocalEngine
import io.flutter.plugins.camera.m_2
import io.flutter.plugins.inapppurchase.*
import kotlinx.coroutines.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.util.UUID
import java.util.concurrent.*
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class WorkerRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    private val posted = ArrayList<Runnable>()
    private val postingExecutor = Executor { posted.add(it) }
    private val boom = IllegalStateException("boom")

    private fun runKind(kind: Int, payload: Any?, target: Any?) = WorkerRunnable(kind, payload, target).run()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun kind0DeliversDoneFutureOutcome() {
        val seen = ArrayList<Any?>()
        val callback = object : ResultCallback {
            override fun onSuccess(result: Any?) { seen.add(result) }
            override fun onFailure(failure: Throwable) { seen.add(failure) }
        }
        runKind(0, CancelableFuture().apply { set("v") }, callback)
        runKind(0, CancelableFuture().apply { setException(boom) }, callback)
        runKind(0, CancelableFuture(), callback)
        assertEquals(listOf("v", boom), seen.take(2))
        assertTrue(seen[2] is IllegalStateException)
        assertEquals("WorkerRunnable{$callback}", WorkerRunnable(0, null, callback).toString())
    }

    @Test
    fun kind1RunsDispatcherTasksInBatches() {
        val handled = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> handled.add(e) }
        val dispatcher = LimitedDispatcher(postingExecutor.asCoroutineDispatcher(), 1)
        val ran = ArrayList<Int>()
        repeat(20) { dispatcher.dispatch(EmptyCoroutineContext, Runnable { ran.add(it); if (it == 3) throw boom }) }
        posted.removeAt(0).run()
        assertEquals((0..15).toList(), ran)
        posted.removeAt(0).run()
        thread.uncaughtExceptionHandler = previous
        assertEquals((0..19).toList(), ran)
        assertEquals(listOf(boom), handled)
        assertEquals(0, dispatcher.runningWorkerCount)
    }

    @Test
    fun kind2CompletesTaskWithResultOrMlKitException() {
        val done = TaskCompletionSource<Any?>()
        runKind(2, Callable { "r" }, done)
        assertEquals("r", done.task.result)
        val failed = TaskCompletionSource<Any?>()
        runKind(2, Callable { throw IOException() }, failed)
        val wrapped = failed.task.exception as MlKitException
        assertTrue(wrapped.code == 13 && wrapped.cause is IOException)
    }

    @Test
    fun kind3RunsTaskAloneAndFreesQueue() {
        val queue = SerialQueue(postingExecutor)
        val seen = ArrayList<Any?>()
        queue.execute { seen.add(queue.runningThread.get()); throw boom }
        queue.execute { seen.add("second") }
        assertEquals(1, posted.size)
        assertSame(boom, assertThrows(IllegalStateException::class.java) { posted.removeAt(0).run() })
        assertNull(queue.runningThread.get())
        posted.removeAt(0).run()
        assertEquals(listOf(Thread.currentThread(), "second"), seen)
        queue.runningThread.set(Thread())
        assertThrows(IllegalStateException::class.java) { runKind(3, queue, Runnable { seen.add("third") }) }
        assertEquals(2, seen.size)
    }

    @Test
    fun kind4CompletesTransformedFuture() {
        val input = CancelableFuture()
        val output = TransformedFuture(input, Runnable::run)
        input.set("x")
        assertEquals("x", output.get())
        assertNull(output.inputFuture)
        val cancelled = CancelableFuture()
        val follower = TransformedFuture(cancelled, Runnable::run)
        cancelled.cancel(true)
        assertTrue(follower.isCancelled)
    }

    @Test
    fun kinds5And23ReachDelegateReply() {
        val got = ArrayList<Any?>()
        UiThreadReply(object : UiThreadReply(null) { override fun success(result: Any?) { got.add(result) } }).success("a")
        ReplyHandler(object : ReplyHandler(null) { override fun success(result: Any?) { got.add(result) } }).success("b")
        assertTrue(got.isEmpty())
        idleMain()
        assertEquals(listOf("a", "b"), got)
    }

    @Test
    fun kind6StoresAndLogsWorkOutcome() {
        WorkLogger.get().minLevel = Log.DEBUG
        val outcomes = listOf(SettableResultFuture().apply { set(WorkResult("Success")) }, SettableResultFuture().apply { set(null) },
            SettableResultFuture().apply { cancel(true) }, SettableResultFuture().apply { setException(boom) })
        val executions = outcomes.map { WorkerExecution(WorkSpecRecord("app.Sync"), it) }
        executions.forEachIndexed { i, execution -> runKind(6, "work $i", execution) }
        assertEquals("Success", executions[0].result.toString())
        assertNull(executions[1].result)
        assertTrue(executions.all { it.future.isDone })
        assertEquals(listOf("app.Sync returned a Success.", "app.Sync returned a null result. Treating it as a failure.",
            "work 2 was cancelled", "work 3 failed because it threw an exception/error"), logs(WorkerExecution.TAG))
    }

    @Test
    fun kind7DrainsSequentialExecutorQueue() {
        val executor = SequentialExecutor(postingExecutor)
        val ran = ArrayList<String>()
        executor.execute { posted[0].run(); ran.add(posted[0].toString()) }
        executor.execute { Thread.currentThread().interrupt(); throw boom }
        executor.execute { ran.add("interrupted " + Thread.currentThread().isInterrupted) }
        posted.single().run()
        assertTrue(ran[0].startsWith("SequentialExecutorWorker{running="))
        assertEquals("interrupted false", ran[1])
        assertTrue(Thread.interrupted())
        assertEquals("SequentialExecutorWorker{state=IDLE}", posted[0].toString())
        executor.execute { throw AssertionError() }
        assertThrows(AssertionError::class.java) { posted.last().run() }
        assertEquals(WorkerState.IDLE, executor.state)
    }

    @Test
    fun kind8PostsOnlyChangedValues() {
        val live = MutableLiveData<Any?>()
        val mapped = MappedLiveData({ (it as Int?)?.div(10) }, live)
        val looper = shadowOf(Looper.getMainLooper())
        runKind(8, null, mapped)
        assertTrue(looper.isIdle)
        runKind(8, 12, mapped)
        idleMain()
        runKind(8, 15, mapped)
        assertTrue(looper.isIdle)
        runKind(8, 25, mapped)
        idleMain()
        assertEquals(2, live.value)
    }

    @Test
    fun kind9HandsForegroundUpdateToUpdater() {
        val id = UUID.randomUUID()
        fun task() = ForegroundUpdateTask(SettableResultFuture(), WorkSpecRecord("app.Sync"), ForegroundUpdater(postingExecutor), context,
            ForegroundUpdateTask.Worker(ForegroundUpdateTask.Parameters(id)))
        val details = SettableResultFuture().apply { set(ForegroundDetails(7, Notification.Builder(context, "work").build())) }
        val cancelled = task().apply { future.cancel(true) }
        runKind(9, details, cancelled)
        assertTrue(posted.isEmpty())
        val shown = task()
        runKind(9, details, shown)
        posted.single().run()
        assertNull(shown.future.get())
        assertNotNull(shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(id.toString(), 7))
        val missing = task()
        runKind(9, SettableResultFuture().apply { set(null) }, missing)
        assertTrue(assertThrows(ExecutionException::class.java) { missing.future.get() }.cause is IllegalStateException)
    }

    @Test
    fun kind10UnregistersActivityCallbacks() {
        val callbacks = ActivityCallbacks()
        context.registerActivityLifecycleCallbacks(callbacks)
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertSame(first, callbacks.resumed)
        runKind(10, context, callbacks)
        Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(first, callbacks.resumed)
    }

    @Test
    fun billingKindsAnswerTimeoutAndBroadcast() {
        val client = BillingClientCore(null)
        val replies = List(4) { LocalEngine.Reply() }
        listOf(11, 13, 15, 16).forEachIndexed { i, kind -> runKind(kind, client, m_2(replies[i], 0)) }
        val timeout = mapOf("responseCode" to -3, "debugMessage" to "Timeout communicating with service")
        val answers = listOf((replies[0].value as A_2).a, (replies[1].value as y_2).a, replies[2].value, (replies[3].value as h_2).a)
        assertEquals(List(4) { timeout }, answers)
        runKind(14, client, client.broadcastManager.listener)
        val engine = LocalEngine()
        val plugin = SdkPlugin().apply { onAttachedToEngine(EngineBinding(context, engine)) }
        runKind(14, BillingClientCore(ListenerBridge(plugin)), app.billing.BillingResultInfo(0, ""))
        assertEquals("purchasesUpdatedCallbackName", engine.toDart.single().method)
        assertEquals(5, logs("BillingClient").size)
        assertEquals("No valid listener is set in BroadcastManager", logs("BillingClient").last())
    }

    @Test
    fun kind12CancelsSlowFuture() {
        val slow = CancelableFuture()
        val done = CancelableFuture().apply { set(1) }
        val timedOut = ArrayList<Any>()
        listOf(slow, done).forEach { future -> runKind(12, future, Runnable { timedOut.add(future) }) }
        assertTrue(slow.isCancelled && !done.isCancelled)
        assertEquals(listOf(slow), timedOut)
    }

    @Test
    fun speechKindsWriteOutSlotOnSuccess() {
        val keyword = KeywordRecognizer()
        runKind(17, keyword, keyword)
        assertTrue(keyword.recognizing && keyword in KeywordRecognizer.d)
        val synthesizer = SpeechSynthesizer()
        val spoken = (18..20).map { kind -> arrayOfNulls<SpeechSynthesisResult>(1).also { runKind(kind, it, i_2(synthesizer, "hi $kind")) } }
        assertEquals(listOf("hi 18", "hi 19", "hi 20"), spoken.map { it[0]!!.text })
        val intents = IntentRecognizer()
        val found = arrayOfNulls<IntentRecognitionResult>(1)
        runKind(21, found, RecognitionRequest(intents, intents, "lights on"))
        assertEquals("lights on", found[0]!!.text)
        val conversation = Conversation()
        val joined = arrayOfNulls<Participant>(1)
        runKind(22, joined, ParticipantRequest("ann", conversation))
        assertEquals("ann", conversation.participants.single().userId)
        assertSame(conversation.participants[0], joined[0])
    }

    @Test
    fun speechKindsThrowOnFailingCode() {
        val synthesizer = SpeechSynthesizer().apply { close() }
        val spoken = arrayOfNulls<SpeechSynthesisResult>(1)
        assertThrows(RuntimeException::class.java) { runKind(18, spoken, i_2(synthesizer, "hi")) }
        assertNull(spoken[0])
        val joined = arrayOfNulls<Participant>(1)
        assertThrows(RuntimeException::class.java) { runKind(22, joined, ParticipantRequest("ann", Conversation().apply { close() })) }
        assertNull(joined[0])
    }

    @Test
    fun sdkKindsReachCallbackChannel() {
        val engine = LocalEngine()
        val binding = EngineBinding(context, engine)
        val plugin = SdkPlugin().apply { onAttachedToEngine(binding) }
        runKind(24, JSONObject().put("status", "Organic"), AttributionListener(plugin))
        runKind(25, "sdid-1", ListenerBridge(plugin))
        runKind(26, "no link", ShortLinkListener(plugin))
        plugin.onDetachedFromEngine(binding)
        runKind(25, "sdid-2", ListenerBridge(plugin))
        assertEquals(listOf("deviceAttributionCallbackName", "sdidReceivedCallbackName", "shortLinkCallbackName"), engine.toDart.map { it.method })
        assertEquals(listOf("{\"status\":\"Organic\"}", "sdid-1", mapOf("data" to null, "error" to "no link")), engine.toDart.map { it.arguments })
    }

    @Test
    fun kind27HandsResourceToRegisteredCallback() {
        val resource = LoadJob.Resource("image")
        val job = LoadJob(resource, "disk", false)
        val kept = ResourceRequest()
        val dropped = ResourceRequest()
        job.addCallback(kept)
        job.addCallback(dropped)
        job.removeCallback(dropped)
        runKind(27, dropped, job)
        runKind(27, kept, job)
        assertNull(dropped.resource)
        assertSame(resource, kept.resource)
        assertTrue(job.callbacks.entries.isEmpty())
        assertEquals(1, resource.acquired)
    }

    @Test
    fun otherKindsResumeContinuationUndispatched() {
        val dispatcher = LimitedDispatcher(postingExecutor.asCoroutineDispatcher(), 1)
        var continuation: ResumableContinuation? = null
        var resumed = false
        CoroutineScope(dispatcher).launch {
            suspendCancellableCoroutine<Unit> { continuation = ResumableContinuation(it) }
            resumed = true
        }
        posted.removeAt(0).run()
        runKind(99, dispatcher, continuation)
        assertTrue(resumed && posted.isEmpty())
    }
}
