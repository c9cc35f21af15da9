package app.dispatch

import android.content.Intent
import android.content.pm.*
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.util.Pair
import android.view.*
import android.widget.FrameLayout
import androidx.fragment.app.*
import androidx.lifecycle.*
import app.*
import callbacks.EmojiInitCallback
import channels.EventSink
import chat.*
import collect.ConfigList
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.hyphenate.chat.*
import conversations.*
import delegates.ExecutionDelegate
import emoji.EmojiInitializer
import enginehost.LocalEngine
import fonts.EmojiFontProvider
import intents.IntentHandler
import io.flutter.plugins.camera.P_2
import jobs.*
import jobs.JobScheduler
import keyevents.*
import layout.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import params.ParamValue
import processing.*
import receivers.*
import results.ResultCallback
import runners.*
import scheduling.JobCallback
import session.MethodChannelSession
import tasks.ConditionalTask
import tracking.*
import java.io.*
import java.nio.ByteBuffer
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = startApp()
    private val context = RuntimeEnvironment.getApplication()
    private val channel = ChatChannel(app.engine, "chat")

    private fun run(target: Any?, arg1: Any?, arg2: Any?, opcode: Int) = DispatchRunnable(target, arg1, arg2, opcode).run()

    private fun last() = app.engine.toDart.last()

    private fun args() = last().arguments as Map<*, *>

    class Loaded : EmojiInitCallback {
        var font: ByteBuffer? = null
        var failure: Throwable? = null
        override fun onLoaded(font: ByteBuffer) { this.font = font }
        override fun onFailed(throwable: Throwable) { failure = throwable }
    }

    @Test
    fun finishedRequestLeavesItsListener() {
        val listener = RequestListener(null)
        listener.requests.add(JobCallback())
        run(listener, RequestHandle(1), listener.requests[0], 0)
        assertTrue(listener.requests.isEmpty())
    }

    @Test
    fun emojiFontLoadsFromTheProviderOrFailsWithoutOne() {
        val (missing, callback) = listOf(Loaded(), Loaded())
        val (unused, executor) = List(2) { ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue()) }
        run(EmojiInitializer(context), missing, unused, 1)
        assertEquals("EmojiCompat font provider not available on this device.", missing.failure?.message)
        assertTrue(unused.isShutdown)
        val provider = ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts.test" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(EmojiFontProvider.ACTION_LOAD_EMOJI_FONT), provider)
        shadowOf(context.contentResolver).registerInputStream(Uri.parse("content://fonts.test/emoji"), ByteArrayInputStream(byteArrayOf(1, 2)))
        run(EmojiInitializer(context), callback, executor, 1)
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals(ByteBuffer.wrap(byteArrayOf(1, 2)), callback.font)
    }

    @Test
    fun conversationCallbackGetsErrorOrList() {
        val got = ArrayList<Any?>()
        val handler = CallbackHandler(object : CallbackHandler.Callback {
            override fun onSuccess(list: List<*>?) { got.add(list) }
            override fun onError(error: Throwable) { got.add(error) }
        })
        val error = IOException()
        run(error, handler, listOf("ignored"), 2)
        run(null, handler, listOf("c1"), 2)
        assertEquals(listOf(error, listOf("c1")), got)
    }

    @Test
    fun observerLeavesTheLiveDataOfTheKeyedConversation() {
        val observer = object : G_2 {}
        val other = LiveData().apply { observers.add(observer) }
        val keyed = LiveData().apply { observers.add(observer) }
        run(arrayListOf(ConversationWrapper("a", other), ConversationWrapper("b", keyed)), observer, "b", 3)
        assertEquals(listOf(1, 0), listOf(other.observers.size, keyed.observers.size))
    }

    @Test
    fun keyUpIsSynthesizedWithTheEventsTime() {
        run(KeyEventDispatcher(app.engine), KeyEventData(4L, 97L), KeyEvent(1000L, 1500L, 0, KeyEvent.KEYCODE_A, 0), 4)
        assertEquals(mapOf("type" to "up", "physicalKey" to 4L, "logicalKey" to 97L, "timestamp" to 1500L, "synthesized" to true), args())
    }

    @Test
    fun finishedJobLeavesItsSchedulerOnlyAsTheSameWrapper() {
        val scheduler = JobScheduler()
        val wrapper = JobWrapper("a")
        scheduler.jobs["a"] = wrapper
        val told = ArrayList<String>()
        scheduler.listeners.add(JobListener { info, reschedule -> told.add("${info.id} $reschedule") })
        val future = JobCallback()
        future.execute(DispatchRunnable(scheduler, future, wrapper), Runnable::run)
        future.complete(false)
        assertEquals(listOf("a false"), told)
        assertNull(scheduler.getJob("a"))
        assertEquals("JobScheduler a executed; reschedule = false", ShadowLog.getLogsForTag(JobScheduler.TAG).last().msg)
        scheduler.jobs["a"] = JobWrapper("a")
        val failed = JobCallback()
        failed.completeExceptionally(IllegalStateException())
        DispatchRunnable(scheduler, failed, wrapper).run()
        assertNotNull(scheduler.getJob("a"))
        assertEquals("a true", told.last())
    }

    @Test
    fun runnableOrFallbackByFlagAndObserverTask() {
        val ran = ArrayList<String>()
        run(ConditionalRunner(true), Runnable { ran.add("runner") }, Runnable { ran.add("runner fallback") }, 6)
        run(ConditionalTask(false), Runnable { ran.add("task") }, Runnable { ran.add("task fallback") }, 8)
        val observer = TaskObserver()
        val key = ObserverKey("o")
        run(observer, key, mapOf("t" to Runnable { ran.add("observed") }).entries.first(), 7)
        assertEquals(listOf("runner", "task fallback", "observed"), ran)
        assertEquals("t", observer.executed[key])
    }

    @Test
    fun importedMessagesAndOwnInfoAnswerTheirMethods() {
        val reply = LocalEngine.Reply()
        DispatchRunnable(MessageMapBuilder(channel), arrayListOf(EMMessage("m9")), ResultCallback(reply), "importMessages", 9).run()
        assertNotNull(EMClient.getInstance().chatManager().messages["m9"])
        assertEquals(0, reply.answered)
        idleMain()
        assertEquals(mapOf("importMessages" to true), reply.value)
        val info = EMUserInfo().apply { userId = "u1"; nickname = "Ann" }
        run(ResultCallback(reply), "updateOwnInfo", info, 18)
        idleMain()
        assertSame(info, EMClient.getInstance().userInfoManager().ownInfo)
        assertEquals(mapOf("updateOwnInfo" to mapOf("userId" to "u1", "nickName" to "Ann", "avatarUrl" to null)), reply.value)
        run(ResultCallback(reply), "updateOwnInfo", null, 18)
        idleMain()
        assertEquals("error 205: user info is null", reply.toString())
    }

    @Test
    fun sentMessageSucceedsOrFailsOnTheChatChannel() {
        val owner = MessageMapBuilder(channel)
        for (opcode in 10..11) {
            run(MessageChannelHandler(owner), EMMessage("m"), "local$opcode", opcode)
            assertEquals(listOf("onMessageSuccess", "local$opcode"), listOf(last().method, args()["localId"]))
        }
        val handlers = listOf(FileMessageHandlerB(owner), FileMessageHandlerC(owner), MessageEventHandlerB(owner), MessageEventHandlerC(owner))
        for ((i, handler) in handlers.withIndex()) {
            run(handler, EMMessage("e$i").apply { body = EMFileMessageBody("f") }, hashMapOf("code" to 300), 12 + i)
            val body = (args()["message"] as Map<*, *>)["body"] as Map<*, *>
            val status = if (i % 2 == 0) "FAILED PENDING" else "PENDING FAILED"
            assertEquals(listOf("onMessageError", "e$i", mapOf("code" to 300), status),
                listOf(last().method, args()["localId"], args()["error"], "${body["fileStatus"]} ${body["thumbnailStatus"]}"))
        }
    }

    @Test
    fun contactAndGroupFileEventsArePostedToTheChannel() {
        run(ContactEventHandler(channel), "bob", "hi", 16)
        run(GroupFileEventHandler(channel), "g1", EMMucSharedFile("f1", "a.txt"), 17)
        assertTrue(app.engine.toDart.isEmpty())
        idleMain()
        val (contact, group) = app.engine.toDart
        assertEquals(listOf("onContactChanged", mapOf("type" to "onContactInvited", "username" to "bob", "reason" to "hi")),
            listOf(contact.method, contact.arguments))
        val file = mapOf("fileId" to "f1", "name" to "a.txt", "owner" to null, "size" to 0L)
        assertEquals(listOf("onGroupChanged", mapOf("type" to "onGroupSharedFileAdded", "groupId" to "g1", "sharedFile" to file)),
            listOf(group.method, group.arguments))
    }

    @Test
    fun keyedValueOrEmptyMapReachesTheSink() {
        val events = LocalEngine.Events()
        run("v", "k", EventSink(events), 19)
        run(null, "k", EventSink(events), 19)
        assertEquals(listOf(mapOf("k" to "v"), emptyMap<String, Any>()), events.values)
    }

    @Test
    fun parametersGoIntoTheDelegateAndCurrentIsResolvedOnce() {
        val (a, b, selected) = listOf(ParamValue("a"), ParamValue("b"), ParamValue("s"))
        val holder = LayoutParamsHolder().apply { currentItem = b; state = ViewLayoutState() }
        val delegate = ExecutionDelegate()
        val processing = ProcessingContext(EnginePayload(delegate, holder))
        run(processing, ConfigList(listOf(a, b)), selected, 20)
        assertEquals(listOf(listOf(a, b), a, selected, b), listOf(delegate.items, delegate.head, delegate.selected, delegate.current))
        assertSame(holder.state, delegate.states[b])
        holder.currentItem = a
        holder.state = ViewLayoutState()
        run(processing, ConfigList(emptyList()), null, 20)
        assertEquals(listOf(emptyList<Any>(), a, selected, b), listOf(delegate.items, delegate.head, delegate.selected, delegate.current))
        assertSame(holder.state, delegate.layoutState)
    }

    @Test
    fun resultWithItsExceptionReachesListenerOrReceiver() {
        val got = ArrayList<String>()
        val receiver = object : ResultReceiver {
            override fun onReceiveResult(index: Int?, value: ParamValue?, exception: Exception?) {
                got.add("$index ${value?.value} ${exception?.message}")
            }
        }
        run(EventResultHandler(ErrorReportingContext(receiver)), Pair(1, ParamValue("x")), IOException("io"), 21)
        run(ResultPair(2, ParamValue("y")), receiver, null, 26)
        assertEquals(listOf("1 x io", "2 y null"), got)
    }

    @Test
    fun sessionCallsItsChannelOrWarnsOnceClosed() {
        val session = MethodChannelSession(ChatChannel(app.engine, "session"))
        run(session, "ping", hashMapOf("a" to 1), 22)
        assertEquals(listOf("session", "ping", mapOf("a" to 1)), listOf(last().channel, last().method, last().arguments))
        session.channel = null
        run(session, "ping", null, 22)
        val warning = ShadowLog.getLogsForTag(MethodChannelSession.TAG).last()
        assertEquals(Log.WARN to "invokeMethodUIThread: tried to call method on closed channel: ping", warning.type to warning.msg)
    }

    @Test
    fun fragmentTransitionsEndReadTheRightCallbackAndSetTheEpicenter() {
        val container = FrameLayout(context)
        val child = View(context)
        container.addView(child)
        container.startViewTransition(child)
        container.removeView(child)
        val operation = G0_2(Fragment())
        operation.effects.add(f_2(f_2.Info(operation)))
        run(container, child, operation.effects[0], 23)
        assertTrue(operation.effects.isEmpty())
        assertNull(child.parent)
        val read = ArrayList<String>()
        class Named(val name: String) : Fragment() {
            override fun getEnterTransitionCallback() = super.getEnterTransitionCallback().also { read.add(name) }
        }
        run(G0_2(Named("in")), G0_2(Named("out")), n_2(true, emptyList()), 24)
        run(G0_2(Named("in")), G0_2(Named("out")), n_2(false, emptyList()), 24)
        assertEquals(listOf("out", "in"), read)
        val view = View(context)
        app.setContentView(FrameLayout(context).apply { addView(view, FrameLayout.LayoutParams(10, 20).apply { setMargins(5, 6, 0, 0) }) })
        idleMain()
        val rect = Rect()
        run(u0.a, view, rect, 25)
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        assertEquals(Rect(at[0], at[1], at[0] + 10, at[1] + 20), rect)
    }

    @Test
    fun crashIsRecordedAndIntentTaskCompletesEvenWhenHandlingThrows() {
        val core = CrashlyticsCore()
        val crash = RuntimeException()
        run(core, crash, mapOf("k" to "v"), 27)
        assertEquals(listOf(crash, mapOf("k" to "v")), listOf(core.reports.single().throwable, core.reports.single().keys))
        val handled = ArrayList<Intent?>()
        val task = TaskCompletionSource<Void?>()
        run(IntentHandler { handled.add(it) }, Intent(), task, 28)
        assertTrue(handled.size == 1 && task.task.isSuccessful)
        val failing = TaskCompletionSource<Void?>()
        assertThrows(IllegalStateException::class.java) { run(IntentHandler { throw IllegalStateException() }, null, failing, 28) }
        assertTrue(failing.task.isSuccessful)
    }

    @Test
    fun otherOpcodesSendAnError() {
        val reply = LocalEngine.Reply()
        run(P_2(reply), "bad", "no such opcode", 29)
        assertEquals("error bad: no such opcode", reply.toString())
    }
}
