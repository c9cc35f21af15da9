/*
 * Exercises WorkerRunnable, which takes an integer kind, a payload and a target and does different
 * work for each kind, together with the helpers whose callbacks it drives. Most tests build a
 * WorkerRunnable directly through runKind. Others reach it through a queue, dispatcher, executor
 * or reply wrapper that schedules it. The shared postingExecutor never runs anything and only
 * stores tasks in posted, so each test decides exactly when queued work runs and can inspect state
 * between steps. The seen list collects whatever callbacks report, in the order they report it.
 */
package app.worker

import android.app.*
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.attribution.AttributionListener
import app.billing.*
import app.common.*
import app.concurrent.TransformedFuture
import app.coroutines.ResumableContinuation
import app.dispatch.LimitedDispatcher
import app.executor.*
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
import com.microsoft.cognitiveservices.speech.intent.*
import com.microsoft.cognitiveservices.speech.transcription.*
import engine.EngineBinding
import enginehost.LocalEngine
import io.flutter.plugins.camera.MultiCallback
import io.flutter.plugins.inapppurchase.*
import kotlinx.coroutines.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.UUID
import java.util.concurrent.*
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class WorkerRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    private val posted = ArrayList<Runnable>()
    /**
     * Records tasks instead of running them, so queued work stays pending until a test calls run
     * on it.
     */
    private val postingExecutor = Executor { posted.add(it) }
    private val boom = IllegalStateException("boom")
    private val seen = ArrayList<Any?>()
    /**
     * Built over the posting executor with a limit of 1, so its worker tasks land in posted for
     * the test to run by hand.
     */
    private val dispatcher = LimitedDispatcher(postingExecutor.asCoroutineDispatcher(), 1)

    /**
     * Runs one kind synchronously on the test thread with the given payload and target.
     */
    private fun runKind(kind: Int, payload: Any?, target: Any?) = WorkerRunnable(kind, payload, target).run()

    @Test
    fun kinds0And2And4PassOnOutcome() {
        val callback = object : ResultCallback {
            override fun onSuccess(result: Any?) { seen.add(result) }
            override fun onFailure(failure: Throwable) { seen.add(failure) }
        }
        // Kind 0 reads the already finished future and reports either its value or its exception
        // to the callback.
        runKind(0, CancelableFuture().apply { set("v") }, callback)
        runKind(0, CancelableFuture().apply { setException(boom) }, callback)
        assertEquals(listOf("v", boom), seen)
        // toString wraps only the target's string; the kind and payload do not appear in it.
        assertEquals("WorkerRunnable{$callback}", WorkerRunnable(0, null, callback).toString())
        // With a direct executor, the transformed future passes the source result through at once.
        val output = TransformedFuture(CancelableFuture().apply { set("x") }, Runnable::run)
        assertEquals("x", output.get())
        // A cancelled source leaves the transformed future cancelled, not failed.
        assertTrue(TransformedFuture(CancelableFuture().apply { cancel(true) }, Runnable::run).isCancelled)
        val done = TaskCompletionSource<Any?>()
        val failed = TaskCompletionSource<Any?>()
        // Kind 2 runs the callable and completes the task source. A thrown error arrives wrapped
        // in MlKitException, with the original error as its cause.
        runKind(2, Callable { "r" }, done)
        runKind(2, Callable { throw boom }, failed)
        assertEquals("r", done.task.result)
        assertSame(boom, (failed.task.exception as MlKitException).cause)
    }

    @Test
    fun kind1RunsDispatcherTasksInBatches() {
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // Errors from dispatched tasks surface through the thread's uncaught handler, so the
        // handler is swapped to record them and restored afterwards.
        thread.setUncaughtExceptionHandler { _, e -> seen.add(e) }
        // Twenty tasks are queued while only one worker is posted, and task 3 throws.
        repeat(20) { dispatcher.dispatch(EmptyCoroutineContext, Runnable { seen.add(it); if (it == 3) throw boom }) }
        // The first worker runs a batch of 16 tasks: 0 to 3, the error passed to the handler, then
        // 4 to 15, which makes 17 entries. It then posts a second worker for tasks 16 to 19.
        posted.removeAt(0).run()
        assertEquals(17, seen.size)
        posted.removeAt(0).run()
        thread.uncaughtExceptionHandler = previous
        assertEquals((0..3) + boom + (4..19), seen)
    }

    @Test
    fun kind3RunsTaskAloneAndFreesQueue() {
        val queue = SerialQueue(postingExecutor)
        // The first task records the thread the queue marks as running, then throws.
        queue.execute { seen.add(queue.runningThread.get()); throw boom }
        queue.execute { seen.add("second") }
        // Only one drain task is posted for both queued tasks, and the first task's failure
        // propagates out of run.
        assertThrows(IllegalStateException::class.java) { posted.single().run() }
        // The queue posts a new drain for the second task, so the failure does not leave the queue
        // stuck.
        posted.last().run()
        // When another thread is marked as running, kind 3 throws and never runs its task, so 3 is
        // never recorded.
        queue.runningThread.set(Thread())
        assertThrows(IllegalStateException::class.java) { runKind(3, queue, Runnable { seen.add(3) }) }
        assertEquals(listOf(Thread.currentThread(), "second"), seen)
    }

    @Test
    fun kinds5And23To26ReachReplyOrCallbackChannel() {
        // Both wrappers pass the result on only after the main looper runs, which is why seen is
        // checked to be empty before idleMain.
        UiThreadReply(object : UiThreadReply(null) { override fun success(result: Any?) { seen.add(result) } }).success("a")
        ReplyHandler(object : ReplyHandler(null) { override fun success(result: Any?) { seen.add(result) } }).success("b")
        assertTrue(seen.isEmpty())
        idleMain()
        assertEquals(listOf("a", "b"), seen)
        // The plugin, attached to a local engine, sends each callback to Dart as a named method
        // call that engine.toDart records.
        val engine = LocalEngine()
        val binding = EngineBinding(context, engine)
        val plugin = SdkPlugin().apply { onAttachedToEngine(binding) }
        runKind(24, JSONObject(), AttributionListener(plugin))
        runKind(25, "sdid-1", ListenerBridge(plugin))
        runKind(26, "no link", ShortLinkListener(plugin))
        // Kind 14, given a billing client and an ok result, also reaches the plugin, as
        // purchasesUpdatedCallbackName.
        runKind(14, BillingClientCore(ListenerBridge(plugin)), BillingResultInfo(0, "ok"))
        plugin.onDetachedFromEngine(binding)
        // After detaching, a further sdid callback sends nothing, so exactly four calls are
        // recorded.
        runKind(25, "sdid-2", ListenerBridge(plugin))
        assertEquals(listOf("deviceAttributionCallbackName", "sdidReceivedCallbackName", "shortLinkCallbackName", "purchasesUpdatedCallbackName"),
            engine.toDart.map { it.method })
        // The attribution JSON arrives as its string form. A short link failure sends a map with
        // null data and the message under error.
        assertEquals(listOf("{}", "sdid-1", mapOf("data" to null, "error" to "no link")), engine.toDart.take(3).map { it.arguments })
    }

    @Test
    fun kind6StoresAndLogsWorkOutcome() {
        // Lowering the minimum level keeps debug messages, and the final check expects four log
        // entries.
        WorkLogger.get().minLevel = Log.DEBUG
        // The four executions cover a result, a null result, a cancel and an exception, and kind 6
        // handles each of them.
        val executions = listOf<SettableResultFuture.() -> Unit>({ set(WorkResult("ok")) }, { set(null) }, { cancel(true) }, { setException(boom) })
            .map { WorkerExecution(WorkSpecRecord("app.Sync"), SettableResultFuture().apply(it)).also { execution -> runKind(6, "work", execution) } }
        assertEquals("ok", executions[0].result.toString())
        // Every underlying future ends up done, whatever its outcome.
        assertTrue(executions.all { it.future.isDone })
        assertEquals(4, ShadowLog.getLogsForTag(WorkerExecution.TAG).size)
    }

    @Test
    fun kind7DrainsSequentialExecutorQueue() {
        val executor = SequentialExecutor(postingExecutor)
        // Inside the first task, the worker is run again and its string is taken while it still
        // reports itself as running.
        executor.execute { posted[0].run(); seen.add("${posted[0]}") }
        // The second task sets the interrupt flag and throws. The third task records false, which
        // shows the flag was cleared before it ran.
        executor.execute { Thread.currentThread().interrupt(); throw boom }
        executor.execute { seen.add(Thread.interrupted()) }
        // One posted worker drains all three tasks, and the IllegalStateException is not thrown
        // out of run.
        posted.single().run()
        assertTrue("${seen[0]}".startsWith("SequentialExecutorWorker{running="))
        assertEquals(false, seen[1])
        // The interrupt set by the second task is restored on the draining thread once the queue
        // is empty.
        assertTrue(Thread.interrupted())
        assertEquals("SequentialExecutorWorker{state=IDLE}", posted[0].toString())
        executor.execute { throw AssertionError() }
        // An AssertionError does escape run, yet the executor still returns to IDLE.
        assertThrows(AssertionError::class.java) { posted.last().run() }
        assertEquals(WorkerState.IDLE, executor.state)
    }

    @Test
    fun kinds8And10FollowLiveDataAndLifecycle() {
        val live = MutableLiveData<Any?>()
        // Maps each value by integer division by ten before storing it in live.
        val mapped = MappedLiveData({ (it as Int) / 10 }, live)
        // Kind 8 posts the mapped value to the main thread: 12 becomes 1.
        runKind(8, 12, mapped)
        idleMain()
        // 15 also maps to 1, the same as the current value, so nothing is posted and the looper
        // stays idle.
        runKind(8, 15, mapped)
        assertTrue(shadowOf(context.mainLooper).isIdle)
        // 25 maps to 2, which differs from the current value, so it is posted and stored.
        runKind(8, 25, mapped)
        idleMain()
        assertEquals(2, live.value)
        val callbacks = ActivityCallbacks()
        context.registerActivityLifecycleCallbacks(callbacks)
        val first = Robolectric.buildActivity(Activity::class.java).setup().get()
        // After kind 10 runs, resuming a second activity leaves the first activity as the recorded
        // resumed one.
        runKind(10, context, callbacks)
        Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(first, callbacks.resumed)
    }

    @Test
    fun kind9HandsForegroundUpdateToUpdater() {
        val id = UUID.randomUUID()
        // Builds a foreground update for a fixed id and runs kind 9 with a finished future that
        // holds the given details. The result future can be cancelled beforehand.
        fun update(details: ForegroundDetails?, cancelled: Boolean = false) = ForegroundUpdateTask(SettableResultFuture().apply { if (cancelled) cancel(true) },
            WorkSpecRecord("app.Sync"), ForegroundUpdater(postingExecutor), context, ForegroundUpdateTask.Worker(ForegroundUpdateTask.Parameters(id)))
            .also { runKind(9, SettableResultFuture().apply { set(details) }, it) }
        val details = ForegroundDetails(7, Notification.Builder(context, "work").build())
        // A cancelled result future stops the update before anything reaches the updater's
        // executor.
        update(details, true)
        assertTrue(posted.isEmpty())
        val shown = update(details)
        // The updater posts one task, and running it completes the result future with null.
        posted.single().run()
        assertNull(shown.future.get())
        // Null details make the result future fail.
        assertThrows(ExecutionException::class.java) { update(null).future.get() }
    }


    @Test
    fun billingKindsAnswerTimeoutAndCancelSlowFuture() {
        val client = BillingClientCore(null)
        val replies = List(4) { LocalEngine.Reply() }
        // Kinds 11, 13, 15 and 16 each answer their own reply through a MultiCallback built with
        // index 0.
        listOf(11, 13, 15, 16).forEachIndexed { i, kind -> runKind(kind, client, MultiCallback(replies[i], 0)) }
        // With no connected service, every reply carries the same map with code -3 and the timeout
        // message. All but the third wrap that map in a response type.
        assertEquals(List(4) { mapOf("responseCode" to -3, "debugMessage" to "Timeout communicating with service") },
            listOf((replies[0].value as PurchasesResponse).response, (replies[1].value as PurchaseHistoryResponse).response, replies[2].value,
                (replies[3].value as h_2).response))
        runKind(14, client, client.broadcastManager.listener)
        // The five kind runs leave five log entries under the BillingClient tag.
        assertEquals(5, ShadowLog.getLogsForTag("BillingClient").size)
        val slow = CancelableFuture()
        // Kind 12 cancels the unfinished future and runs the given runnable.
        runKind(12, slow, Runnable { seen.add(slow) })
        assertTrue(slow.isCancelled && seen == listOf(slow))
    }

    @Test
    fun speechKindsWriteOutSlotOnlyOnSuccess() {
        val keyword = KeywordRecognizer()
        // Kind 17 puts the keyword recognizer into its recognizing state.
        runKind(17, keyword, keyword)
        assertTrue(keyword.recognizing)
        val synthesizer = SpeechSynthesizer()
        // Kinds 18 to 20 each fill slot 0 of their own array with the synthesis result for their
        // text.
        val spoken = (18..20).map { kind -> arrayOfNulls<SpeechSynthesisResult>(1).also { runKind(kind, it, i_2(synthesizer, "hi $kind")) } }
        val found = arrayOfNulls<IntentRecognitionResult>(1)
        // Kinds 21 and 22 likewise fill their output slot, with the intent result and the joined
        // participant.
        IntentRecognizer().let { runKind(21, found, RecognitionRequest(it, it, "on")) }
        val joined = arrayOfNulls<Participant>(1)
        runKind(22, joined, ParticipantRequest("ann", Conversation()))
        synthesizer.close()
        // Once the synthesizer is closed, kind 18 throws and leaves spoken[1] untouched, so the
        // final check still sees "hi 19".
        assertThrows(RuntimeException::class.java) { runKind(18, spoken[1], i_2(synthesizer, "again")) }
        assertEquals(listOf("hi 18", "hi 19", "hi 20", "on", "ann"), spoken.map { it[0]!!.text } + found[0]!!.text + joined[0]!!.userId)
    }

    @Test
    fun kind27AndOtherKindsHandOnResourceOrResume() {
        val resource = LoadJob.Resource("image")
        val job = LoadJob(resource, "disk", false)
        // Two requests register with the job, and one is removed before the job is run for it.
        val (kept, dropped) = List(2) { ResourceRequest().also { job.addCallback(it) } }
        job.removeCallback(dropped)
        // Kind 27 does nothing for a removed request. For a registered one it hands over the
        // resource, acquires it once and removes the callback.
        runKind(27, dropped, job)
        runKind(27, kept, job)
        assertSame(resource, kept.resource)
        assertTrue(job.callbacks.entries.isEmpty())
        assertEquals(1, resource.acquired)
        var continuation: ResumableContinuation? = null
        var resumed = false
        // The coroutine suspends and stores a resumable wrapper, and running the first posted task
        // brings it up to that point.
        CoroutineScope(dispatcher).launch {
            suspendCancellableCoroutine<Unit> { continuation = ResumableContinuation(it) }
            resumed = true
        }
        posted.removeAt(0).run()
        // Kind 99 resumes the continuation on the test thread, and no new task is posted.
        runKind(99, dispatcher, continuation)
        assertTrue(resumed && posted.isEmpty())
    }

}
