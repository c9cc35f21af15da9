package app.dispatch

import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.G0_2
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import androidx.fragment.app.u0
import androidx.lifecycle.G_2
import androidx.lifecycle.LiveData
import app.idleMain
import app.startApp
import callbacks.EmojiInitCallback
import channels.EventSink
import chat.*
import collect.ConfigList
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.hyphenate.chat.*
import conversations.CallbackHandler
import conversations.ConversationWrapper
import delegates.ExecutionDelegate
import emoji.EmojiInitializer
import enginehost.LocalEngine
import fonts.EmojiFontProvider
import intents.IntentHandler
import io.flutter.plugins.camera.P_2
import jobs.*
import keyevents.KeyEventData
import keyevents.KeyEventDispatcher
import layout.LayoutParamsHolder
import layout.ViewLayoutState
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import params.ParamValue
import processing.*
import receivers.ResultPair
import receivers.ResultReceiver
import results.ResultCallback
import runners.ConditionalRunner
import runners.ObserverKey
import scheduling.JobCallback
import session.MethodChannelSession
import tasks.ConditionalTask
import tracking.EventResultHandler
import tracking.TaskObserver
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = startApp()
    private val context = RuntimeEnvironment.getApplication()
    private val channel = ChatChannel(app.engine, "chat")

    private fun run(target: Any?, arg1: Any?, arg2: Any?, opcode: Int) = DispatchRunnable(target, arg1, arg2, opcode).run()

    private fun lastCall() = app.engine.toDart.last()

    private fun args() = lastCall().arguments as Map<*, *>

    class Loaded : EmojiInitCallback {
        var font: ByteBuffer? = null
        var failure: Throwable? = null
        override fun onLoaded(font: ByteBuffer) { this.font = font }
        override fun onFailed(throwable: Throwable) { failure = throwable }
    }

    private fun executor() = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())

    @Test
    fun finishedRequestLeavesItsListener() {
        val listener = RequestListener(null)
        val future = JobCallback()
        listener.requests.add(future)
        run(listener, RequestHandle(1), future, 0)
        assertTrue(listener.requests.isEmpty())
    }

    @Test
    fun emojiFontLoadsFromTheProviderOnTheExecutor() {
        shadowOf(context.contentResolver).registerInputStream(Uri.parse("content://fonts.test/emoji"), ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val provider = ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts.test"; packageName = "fonts" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(EmojiFontProvider.ACTION_LOAD_EMOJI_FONT), provider)
        val executor = executor()
        val callback = Loaded()
        run(EmojiInitializer(context), callback, executor, 1)
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
        assertEquals(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), callback.font)
    }

    @Test
    fun emojiFontWithoutProviderFailsAndShutsTheExecutorDown() {
        val executor = executor()
        val callback = Loaded()
        run(EmojiInitializer(context), callback, executor, 1)
        assertEquals("EmojiCompat font provider not available on this device.", callback.failure?.message)
        assertTrue(executor.isShutdown)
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
        assertTrue(keyed.observers.isEmpty())
        assertEquals(1, other.observers.size)
    }

    @Test
    fun keyUpIsSynthesizedWithTheEventsTime() {
        val event = KeyEvent(1000L, 1500L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0)
        run(KeyEventDispatcher(app.engine), KeyEventData(0x70004L, 0x61L), event, 4)
        assertEquals(KeyEventDispatcher.CHANNEL, lastCall().channel)
        assertEquals(mapOf("type" to "up", "physicalKey" to 0x70004L, "logicalKey" to 0x61L, "timestamp" to 1500L, "synthesized" to true), args())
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
        // A newer wrapper under the same id stays; a failed job asks to be rescheduled.
        val newer = JobWrapper("a")
        scheduler.jobs["a"] = newer
        val failed = JobCallback()
        failed.completeExceptionally(IllegalStateException())
        DispatchRunnable(scheduler, failed, wrapper).run()
        assertSame(newer, scheduler.getJob("a"))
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
    fun messagesAreImportedThenTrueIsPosted() {
        val reply = LocalEngine.Reply()
        DispatchRunnable(MessageMapBuilder(channel), arrayListOf(EMMessage("m9")), ResultCallback(reply), "importMessages", 9).run()
        assertNotNull(EMClient.getInstance().chatManager().messages["m9"])
        assertEquals(0, reply.answered)
        idleMain()
        assertEquals(mapOf("importMessages" to true), reply.value)
    }

    @Test
    fun ownInfoIsUpdatedOrTheErrorAnswers() {
        val reply = LocalEngine.Reply()
        val info = EMUserInfo().apply { userId = "u1"; nickname = "Ann" }
        run(ResultCallback(reply), "updateOwnInfo", info, 18)
        idleMain()
        assertSame(info, EMClient.getInstance().userInfoManager().ownInfo)
        assertEquals(mapOf("updateOwnInfo" to mapOf("userId" to "u1", "nickName" to "Ann", "avatarUrl" to null)), reply.value)
        val failed = LocalEngine.Reply()
        run(ResultCallback(failed), "updateOwnInfo", null, 18)
        idleMain()
        assertEquals("error 205: user info is null", failed.toString())
    }

    @Test
    fun sentMessageSucceedsOrFailsOnTheChatChannel() {
        val owner = MessageMapBuilder(channel)
        for (opcode in 10..11) {
            run(MessageChannelHandler(owner), EMMessage("m$opcode"), "local", opcode)
            assertEquals("onMessageSuccess", lastCall().method)
            assertEquals("m$opcode", (args()["message"] as Map<*, *>)["msgId"])
            assertEquals("local", args()["localId"])
        }
        val handlers = listOf(FileMessageHandlerB(owner), FileMessageHandlerC(owner), MessageEventHandlerB(owner), MessageEventHandlerC(owner))
        for ((i, handler) in handlers.withIndex()) {
            val message = EMMessage("e$i").apply { body = EMFileMessageBody("f") }
            run(handler, message, hashMapOf("code" to 300), 12 + i)
            assertEquals("chat" to "onMessageError", lastCall().channel to lastCall().method)
            assertEquals(listOf("e$i", mapOf("code" to 300)), listOf(args()["localId"], args()["error"]))
            val body = (args()["message"] as Map<*, *>)["body"] as Map<*, *>
            assertEquals(if (i % 2 == 0) "FAILED PENDING" else "PENDING FAILED", "${body["fileStatus"]} ${body["thumbnailStatus"]}")
        }
    }

    @Test
    fun contactAndGroupFileEventsArePostedToTheChannel() {
        run(ContactEventHandler(channel), "bob", "hi", 16)
        run(GroupFileEventHandler(channel), "g1", EMMucSharedFile("f1", "a.txt"), 17)
        assertTrue(app.engine.toDart.isEmpty())
        idleMain()
        val (contact, group) = app.engine.toDart
        assertEquals("onContactChanged", contact.method)
        assertEquals(mapOf("type" to "onContactInvited", "username" to "bob", "reason" to "hi"), contact.arguments)
        assertEquals("onGroupChanged", group.method)
        val file = mapOf("fileId" to "f1", "name" to "a.txt", "owner" to null, "size" to 0L)
        assertEquals(mapOf("type" to "onGroupSharedFileAdded", "groupId" to "g1", "sharedFile" to file), group.arguments)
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
        assertEquals(listOf(a, b), delegate.items)
        assertEquals(listOf(a, selected, b), listOf(delegate.head, delegate.selected, delegate.current))
        assertSame(holder.state, delegate.states[b])
        holder.currentItem = a
        holder.state = ViewLayoutState()
        run(processing, ConfigList(emptyList()), null, 20)
        assertEquals(emptyList<Any>(), delegate.items)
        assertEquals(listOf(a, selected, b), listOf(delegate.head, delegate.selected, delegate.current))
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
        assertEquals(listOf("session", "ping", mapOf("a" to 1)), listOf(lastCall().channel, lastCall().method, lastCall().arguments))
        session.channel = null
        run(session, "ping", null, 22)
        val warning = ShadowLog.getLogsForTag(MethodChannelSession.TAG).last()
        assertEquals(Log.WARN, warning.type)
        assertEquals("invokeMethodUIThread: tried to call method on closed channel: ping", warning.msg)
        assertEquals(1, app.engine.toDart.size)
    }

    @Test
    fun fragmentTransitionsEndReadTheRightCallbackAndSetTheEpicenter() {
        val container = FrameLayout(context)
        val child = View(context)
        container.addView(child)
        container.startViewTransition(child)
        container.removeView(child)
        val operation = G0_2(Fragment())
        val effect = f_2(f_2.Info(operation))
        operation.effects.add(effect)
        run(container, child, effect, 23)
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
        val location = IntArray(2).also { view.getLocationOnScreen(it) }
        assertEquals(Rect(location[0], location[1], location[0] + 10, location[1] + 20), rect)
        assertTrue(location[0] >= 5 && location[1] >= 6)
    }

    @Test
    fun crashIsRecordedAndIntentTaskCompletesEvenWhenHandlingThrows() {
        val core = CrashlyticsCore()
        val crash = RuntimeException("boom")
        run(core, crash, mapOf("k" to "v"), 27)
        assertSame(crash, core.reports.single().throwable)
        assertEquals(mapOf("k" to "v"), core.reports.single().keys)
        val handled = ArrayList<String?>()
        val task = TaskCompletionSource<Void?>()
        run(IntentHandler { handled.add(it?.action) }, Intent("a"), task, 28)
        assertEquals(listOf("a"), handled)
        assertTrue(task.task.isComplete)
        val failing = TaskCompletionSource<Void?>()
        assertThrows(IllegalStateException::class.java) { run(IntentHandler { throw IllegalStateException() }, null, failing, 28) }
        assertTrue(failing.task.isSuccessful)
    }

    @Test
    fun otherOpcodesSendAnError() {
        val reply = LocalEngine.Reply()
        run(P_2(reply), "bad", "no such opcode", 29)
        run(P_2(LocalEngine.Reply()), "x", null, -1)
        assertEquals("error bad: no such opcode", reply.toString())
    }
}
