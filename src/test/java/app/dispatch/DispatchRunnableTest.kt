/*
 * Exercises the DispatchRunnable whose constructor takes a target, two arguments and the opcode
 * last, plus its three-argument and five-argument forms. Each test runs a few opcodes and checks
 * the target's side effects. The recorder implements several callback interfaces and appends
 * everything it receives to got, so many checks compare got's order. Calls to Dart collect in
 * app.engine.toDart, and those the runnable posts to the main looper only appear after idleMain;
 * last and args read the newest call.
 */
package app.dispatch

import android.content.Intent
import android.content.pm.*
import android.graphics.*
import android.net.Uri
import android.util.Log
import android.util.Pair
import android.view.*
import android.widget.FrameLayout
import androidx.fragment.app.*
import androidx.lifecycle.*
import app.*
import callbacks.*
import channels.*
import chat.*
import collect.*
import com.google.android.gms.tasks.*
import com.google.firebase.crashlytics.internal.common.*
import com.hyphenate.chat.*
import conversations.*
import delegates.*
import emoji.*
import enginehost.*
import fonts.*
import intents.*
import io.flutter.plugins.camera.*
import jobs.*
import jobs.JobScheduler
import keyevents.*
import layout.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import params.*
import processing.*
import receivers.*
import results.*
import runners.*
import scheduling.*
import session.*
import tasks.*
import tracking.*
import java.io.*
import java.nio.*
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = startApp()
    private val context = RuntimeEnvironment.getApplication()
    private val channel = ChatChannel(app.engine, "chat")
    private val got = ArrayList<Any?>()
    private val reply = LocalEngine.Reply()
    // Each callback adds one entry to got. onReceiveResult adds index, value and exception message
    // joined by spaces, so a missing part reads "null".
    private val recorder = object : EmojiInitCallback, CallbackHandler.Callback, ResultReceiver {
        override fun onLoaded(font: ByteBuffer) { got.add(font) }
        override fun onFailed(throwable: Throwable) { got.add(throwable.message) }
        override fun onSuccess(list: List<*>?) { got.add(list) }
        override fun onError(error: Throwable) { got.add(error) }
        override fun onReceiveResult(index: Int?, value: ParamValue?, exception: Exception?) { got.add("$index ${value?.value} ${exception?.message}") }
    }

    private fun run(target: Any?, arg1: Any?, arg2: Any?, opcode: Int) = DispatchRunnable(target, arg1, arg2, opcode).run()

    private fun last() = app.engine.toDart.last()

    private fun args() = last().arguments as Map<*, *>

    @Test
    fun emojiFontLoadsFromTheProviderOrFailsWithoutOne() {
        // Without a font provider, opcode 1 reports the failure and still shuts down the pool it
        // was given. With the provider registered below, the font bytes arrive and that pool
        // terminates too. So got holds the message first, then the buffer.
        val (unused, executor) = List(2) { Executors.newFixedThreadPool(1) }
        run(EmojiInitializer(context), recorder, unused, 1)
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(EmojiFontProvider.ACTION_LOAD_EMOJI_FONT),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts.test" } })
        shadowOf(context.contentResolver).registerInputStream(Uri.parse("content://fonts.test/emoji"), ByteArrayInputStream(byteArrayOf(1, 2)))
        run(EmojiInitializer(context), recorder, executor, 1)
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS) && unused.isShutdown)
        assertEquals(listOf("EmojiCompat font provider not available on this device.", ByteBuffer.wrap(byteArrayOf(1, 2))), got)
    }

    @Test
    fun conversationCallbackGetsErrorOrListAndObserverLeavesTheKeyedLiveData() {
        val handler = CallbackHandler(recorder)
        val error = IOException()
        // Opcode 2 sends a non-null error to onError and ignores the list. With a null error the
        // list goes to onSuccess.
        run(error, handler, listOf("ignored"), 2)
        run(null, handler, listOf("c1"), 2)
        assertEquals(listOf(error, listOf("c1")), got)
        val observer = object : Observer {}
        val (other, keyed) = List(2) { LiveData().apply { observers.add(observer) } }
        // Opcode 3 removes the observer only from the LiveData of the wrapper whose key equals
        // "b"; the other keeps its observer.
        run(arrayListOf(ConversationWrapper("a", other), ConversationWrapper("b", keyed)), observer, "b", 3)
        assertEquals(listOf(1, 0), listOf(other.observers.size, keyed.observers.size))
    }

    @Test
    fun keyUpIsSynthesizedWithTheEventsTime() {
        run(KeyEventDispatcher(app.engine), KeyEventData(4L, 97L), KeyEvent(1000L, 1500L, 0, KeyEvent.KEYCODE_A, 0), 4)
        // The synthesized key up takes its timestamp from the event time 1500, not the down time
        // 1000, and its physical and logical keys from the KeyEventData.
        assertEquals(mapOf("type" to "up", "physicalKey" to 4L, "logicalKey" to 97L, "timestamp" to 1500L, "synthesized" to true), args())
    }

    @Test
    fun finishedRequestLeavesItsListenerAndJobItsSchedulerOnlyAsTheSameWrapper() {
        val wrapper = JobWrapper("a")
        val scheduler = JobScheduler().apply { jobs["a"] = wrapper; listeners.add(JobListener { info, reschedule -> got.add("${info.id} $reschedule") }) }
        val (future, other) = List(2) { JobCallback() }
        val listener = RequestListener(null).apply { requests.add(future); requests.add(other) }
        // Opcode 0 removes the given future from the listener's requests and leaves the other.
        run(listener, RequestHandle(1), future, 0)
        assertEquals(listOf(other), listener.requests)
        // The three-argument form runs when the future completes. Completing with false logs,
        // tells the listeners reschedule false and removes job "a".
        future.execute(DispatchRunnable(scheduler, future, wrapper), Runnable::run)
        future.complete(false)
        assertNull(scheduler.getJob("a"))
        assertEquals("JobScheduler a executed; reschedule = false", ShadowLog.getLogsForTag(JobScheduler.TAG).last().msg)
        scheduler.jobs["a"] = JobWrapper("a")
        // Job "a" is now a new wrapper. An exceptional completion tells the listeners reschedule
        // true, but the job stays because the scheduler holds a different wrapper from the one
        // passed.
        DispatchRunnable(scheduler, JobCallback().apply { completeExceptionally(IllegalStateException()) }, wrapper).run()
        assertNotNull(scheduler.getJob("a"))
        assertEquals(listOf("a false", "a true"), got)
    }

    @Test
    fun runnableOrFallbackByFlagAndObserverTask() {
        run(ConditionalRunner(true), Runnable { got.add("runner") }, Runnable { got.add("runner fallback") }, 6)
        // Opcode 6 runs the first runnable when its flag is true, and opcode 8 runs the fallback
        // when its flag is false. Opcode 7 runs the entry's runnable and records the entry key
        // under the observer key.
        run(ConditionalTask(false), Runnable { got.add("task") }, Runnable { got.add("task fallback") }, 8)
        val observer = TaskObserver()
        val key = ObserverKey("o")
        run(observer, key, mapOf("t" to Runnable { got.add("observed") }).entries.first(), 7)
        assertEquals(listOf("runner", "task fallback", "observed"), got)
        assertEquals("t", observer.executed[key])
    }

    @Test
    fun importedMessagesAndOwnInfoAnswerTheirMethods() {
        val callback = ResultCallback(reply)
        // The five-argument form takes the method name. Opcode 9 stores the imported message in
        // the chat manager at once, but answers the reply only after idleMain.
        DispatchRunnable(MessageMapBuilder(channel), arrayListOf(EMMessage("m9")), callback, "importMessages", 9).run()
        val client = EMClient.getInstance()
        assertNotNull(client.chatManager().messages["m9"])
        assertEquals(0, reply.answered)
        idleMain()
        assertEquals(mapOf("importMessages" to true), reply.value)
        val info = EMUserInfo().apply { userId = "u1"; nickname = "Ann" }
        // Opcode 18 sets the own info and answers a map with userId, nickName and avatarUrl. A
        // null info answers error 205.
        run(callback, "updateOwnInfo", info, 18)
        idleMain()
        assertSame(info, client.userInfoManager().ownInfo)
        assertEquals(mapOf("updateOwnInfo" to mapOf("userId" to "u1", "nickName" to "Ann", "avatarUrl" to null)), reply.value)
        run(callback, "updateOwnInfo", null, 18)
        idleMain()
        assertEquals("error 205: user info is null", reply.toString())
    }

    @Test
    fun sentMessageSucceedsOrFailsOnTheChatChannel() {
        val owner = MessageMapBuilder(channel)
        for (opcode in 10..11) {
            // Opcodes 10 and 11 send onMessageSuccess with the message id, and take the localId
            // from the second argument.
            run(MessageChannelHandler(owner), EMMessage("m$opcode"), "local$opcode", opcode)
            assertEquals(listOf("onMessageSuccess", "m$opcode", "local$opcode"), listOf(last().method, (args()["message"] as Map<*, *>)["msgId"], args()["localId"]))
        }
        for ((i, handler) in listOf(FileMessageHandlerB(owner), FileMessageHandlerC(owner), MessageEventHandlerB(owner), MessageEventHandlerC(owner)).withIndex()) {
            // Opcodes 12 to 15 send onMessageError with the error map as given, and use the
            // message id as localId. Even-indexed handlers (the B ones) mark fileStatus FAILED,
            // and odd ones mark thumbnailStatus FAILED.
            run(handler, EMMessage("e$i").apply { body = EMFileMessageBody("f") }, hashMapOf("code" to 300), 12 + i)
            val body = (args()["message"] as Map<*, *>)["body"] as Map<*, *>
            val failed = if (i % 2 == 0) "FAILED" to "PENDING" else "PENDING" to "FAILED"
            assertEquals(listOf("onMessageError", "e$i", mapOf("code" to 300), failed), listOf(last().method, args()["localId"], args()["error"], body["fileStatus"] to body["thumbnailStatus"]))
        }
    }

    @Test
    fun contactAndGroupFileEventsArePostedToTheChannelAndKeyedValuesReachTheSink() {
        run(ContactEventHandler(channel), "bob", "hi", 16)
        run(GroupFileEventHandler(channel), "g1", EMMucSharedFile("f1", "a.txt"), 17)
        // Opcodes 16 and 17 post to the main looper, so nothing is sent until idleMain.
        assertTrue(app.engine.toDart.isEmpty())
        idleMain()
        val file = mapOf("fileId" to "f1", "name" to "a.txt", "owner" to null, "size" to 0L)
        assertEquals(listOf("onContactChanged", mapOf("type" to "onContactInvited", "username" to "bob", "reason" to "hi"),
            "onGroupChanged", mapOf("type" to "onGroupSharedFileAdded", "groupId" to "g1", "sharedFile" to file)),
            app.engine.toDart.flatMap { listOf(it.method, it.arguments) })
        val events = LocalEngine.Events()
        // Opcode 19 sends {key: value}; a null value gives an empty map without the key.
        run("v", "k", events, 19)
        run(null, "k", events, 19)
        assertEquals(listOf(mapOf("k" to "v"), emptyMap<String, Any>()), events.values)
    }

    @Test
    fun parametersGoIntoTheDelegateAndCurrentIsResolvedOnce() {
        val (a, b, selected) = listOf(ParamValue("a"), ParamValue("b"), ParamValue("s"))
        val holder = LayoutParamsHolder().apply { currentItem = b; state = ViewLayoutState() }
        val delegate = ExecutionDelegate()
        val processing = ProcessingContext(EnginePayload(delegate, holder))
        fun seen() = delegate.run { listOf(items, head, selected, current) }
        // Opcode 20 sets items from the list, head to its first item a and selected to the given
        // value, and resolves current from the holder's currentItem b.
        run(processing, ConfigList(listOf(a, b)), selected, 20)
        assertEquals(listOf(listOf(a, b), a, selected, b), seen())
        holder.apply { currentItem = a; state = ViewLayoutState() }
        // The second run replaces items with the empty list, but keeps head a, selected s and
        // current b, although currentItem is now a. Only layoutState follows the holder's new
        // state.
        run(processing, ConfigList(emptyList()), null, 20)
        assertEquals(listOf(emptyList<Any>(), a, selected, b), seen())
        assertSame(holder.state, delegate.layoutState)
    }

    @Test
    fun resultWithItsExceptionReachesListenerOrReceiver() {
        // Opcode 21 passes the pair and the exception to the receiver: "1 x io". Opcode 26 passes
        // a ResultPair with no exception: "2 y null".
        run(EventResultHandler(ErrorReportingContext(recorder)), Pair(1, ParamValue("x")), IOException("io"), 21)
        run(ResultPair(2, ParamValue("y")), recorder, null, 26)
        assertEquals(listOf("1 x io", "2 y null"), got)
    }

    @Test
    fun sessionCallsItsChannelOrWarnsOnceClosed() {
        val session = MethodChannelSession(ChatChannel(app.engine, "session"))
        run(session, "ping", hashMapOf("a" to 1), 22)
        assertEquals(listOf("session", "ping", mapOf("a" to 1)), listOf(last().channel, last().method, last().arguments))
        session.channel = null
        // With the channel cleared, opcode 22 only logs a warning naming the method.
        run(session, "ping", null, 22)
        ShadowLog.getLogsForTag(MethodChannelSession.TAG).last().run {
            assertEquals(Log.WARN to "invokeMethodUIThread: tried to call method on closed channel: ping", type to msg)
        }
    }

    @Test
    fun fragmentTransitionsEndReadTheRightCallbackAndSetTheEpicenter() {
        val child = View(context)
        // The child is removed during a started transition, so the container keeps it as
        // disappearing. Opcode 23 ends that transition: the effect leaves the operation and the
        // child is no longer attached.
        val container = FrameLayout(context).apply { addView(child); startViewTransition(child); removeView(child) }
        val operation = G0_2(Fragment())
        operation.effects.add(f_2(f_2.Info(operation)))
        run(container, child, operation.effects[0], 23)
        assertTrue(operation.effects.isEmpty() && child.parent == null)
        class Named(val name: String) : Fragment() {
            override fun getEnterTransitionCallback() = super.getEnterTransitionCallback().also { got.add(name) }
        }
        // Opcode 24 reads the enter transition callback from the second operation's fragment when
        // popping, and from the first one otherwise, giving "out" then "in".
        for (pop in listOf(true, false)) run(G0_2(Named("in")), G0_2(Named("out")), n_2(pop, emptyList()), 24)
        assertEquals(listOf("out", "in"), got)
        val view = View(context)
        app.setContentView(view, ViewGroup.MarginLayoutParams(10, 20).apply { setMargins(5, 6, 0, 0) })
        idleMain()
        val rect = Rect()
        // Opcode 25 fills the rect with the view's on-screen bounds: its 10x20 size placed at its
        // location on screen.
        run(u0.a, view, rect, 25)
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        assertEquals(Rect(at[0], at[1], at[0] + 10, at[1] + 20), rect)
    }

    @Test
    fun crashIsRecordedAndIntentTaskCompletesEvenWhenHandlingThrows() {
        val core = CrashlyticsCore()
        val crash = RuntimeException()
        // Opcode 27 records one crash report carrying the throwable and the given keys.
        run(core, crash, mapOf("k" to "v"), 27)
        assertEquals(listOf(crash, mapOf("k" to "v")), core.reports.single().run { listOf(throwable, keys) })
        val (task, failing) = List(2) { TaskCompletionSource<Void?>() }
        val intent = Intent()
        run(IntentHandler { got.add(it) }, intent, task, 28)
        // Opcode 28 passes the intent to the handler and completes the task. When the handler
        // throws, the exception reaches the caller but the task still completes successfully.
        assertThrows(IllegalStateException::class.java) { run(IntentHandler { throw IllegalStateException() }, null, failing, 28) }
        assertTrue(got.single() === intent && task.task.isSuccessful && failing.task.isSuccessful)
    }

    @Test
    fun otherOpcodesSendAnError() {
        // Opcode 29 answers the reply with an error, using the first argument as the code and the
        // second as the message.
        run(ReplySender(reply), "bad", "no such opcode", 29)
        assertEquals("error bad: no such opcode", reply.toString())
    }
}
