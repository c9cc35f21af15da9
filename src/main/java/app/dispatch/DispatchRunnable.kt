/*
 * Packs one deferred action into a Runnable. The integer opcode picks a branch in run, and the
 * three untyped slots target, arg1 and arg2 carry whatever that branch casts them to. The
 * constructors only fill these fields. The caller must therefore pass objects of the types the
 * chosen branch expects, or run fails with ClassCastException at the cast. Branches cover finished
 * request futures, emoji font loading, job completion, chat and contact events sent to Flutter,
 * channel calls, view transitions and task completion. Any opcode without its own branch sends an
 * error reply through a ReplySender, and no state is shared between instances.
 */
package app.dispatch

import callbacks.EmojiInitCallback
import chat.ContactEventHandler
import chat.FileMessageHandlerB
import chat.FileMessageHandlerC
import chat.FlutterResultPoster
import chat.GroupFileEventHandler
import chat.GroupFileEventRunnable
import chat.MapResultRunnable
import chat.MessageChannelHandler
import chat.MessageConverter
import chat.MessageEventHandlerB
import chat.MessageEventHandlerC
import chat.MessageMapBuilder
import chat.UserInfoUpdateCallback
import channels.EventSink
import collect.ConfigList
import collect.ListConverter
import conversations.CallbackHandler
import conversations.ConversationWrapper
import delegates.ExecutionDelegate
import emoji.EmojiFontLoader
import emoji.EmojiInitializer
import emoji.EmojiLoaderCallback
import fonts.EmojiFontProvider
import app.worker.ExecutingFuture
import intents.IntentHandler
import jobinfo.JobInfoFactory
import jobs.JobListener
import jobs.JobScheduler
import jobs.JobWrapper
import keyevents.KeyEventData
import keyevents.KeyEventDispatcher
import layout.ViewLayoutState
import logging.LoggerRegistry
import util.MapBuilder
import mappers.FileInfoMapper
import params.ParamValue
import processing.ErrorReportingContext
import processing.ProcessingContext
import receivers.ResultPair
import receivers.ResultReceiver
import results.ResultCallback
import runners.ConditionalRunner
import runners.ObserverKey
import scheduling.JobCallback
import session.LogLevel
import session.MethodChannelSession
import tasks.ConditionalTask
import tracking.EventResultHandler
import tracking.TaskObserver
import io.flutter.plugins.camera.FlutterError
import io.flutter.plugins.camera.ReplySender
import android.content.Intent
import android.graphics.Rect
import android.util.Log
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.fragment.app.G0_2
import androidx.fragment.app.u0
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMMucSharedFile
import com.hyphenate.chat.EMUserInfo
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs one of several deferred actions, chosen by [opcode] and applied to [target], [arg1] and [arg2].
 */
class DispatchRunnable : Runnable {
    /**
     * Selects the branch in run. Values 0 through 28 have their own branches, and every other
     * value, negative ones included, goes to the error-reply branch.
     */
    @JvmField
    val opcode: Int

    /**
     * The meaning of arg1, arg2 and target changes with the opcode. For example, with opcode 5,
     * target is the JobScheduler, arg1 the JobWrapper and arg2 the future.
     */
    @JvmField
    val arg1: Any?

    @JvmField
    val arg2: Any?

    @JvmField
    val target: Any?

    constructor(jobScheduler: JobScheduler?, future: JobCallback?, jobWrapper: JobWrapper?) {
        // Fixes the opcode to the job-completion branch. The second parameter is stored in arg2
        // and the third in arg1, which are the slots that branch reads them from.
        this.opcode = 5
        this.target = jobScheduler
        this.arg2 = future
        this.arg1 = jobWrapper
    }

    constructor(resultPoster: FlutterResultPoster?, target: Any?, arg1: Any?, arg2: Any?, opcode: Int) {
        this.opcode = opcode
        this.target = target
        this.arg1 = arg1
        this.arg2 = arg2
    }

    /**
     * General form: the caller picks the opcode and must supply slot values whose runtime types
     * match the casts in the matching branch of run.
     */
    constructor(target: Any?, arg1: Any?, arg2: Any?, opcode: Int) {
        this.opcode = opcode
        this.target = target
        this.arg1 = arg1
        this.arg2 = arg2
    }

    /**
     * The suppression covers casts to generic types such as ArrayList<EMMessage> and Map<String,
     * String>, whose type arguments cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Dispatch uses the opcode alone, and every cast happens inside a branch, so a mismatched
        // slot only shows up when run executes, not at construction.
        when (opcode) {
            0 -> {
                val requestListener = target as RequestListener
                val requestHandle = arg1 as RequestHandle?
                val future = arg2 as ExecutingFuture?
                Log.d("RequestMonitor", "RequestListener " + requestHandle + " done " + requestListener)
                (requestListener.requests as MutableList<Any?>).remove(future)
                return
            }
            1 -> {
                val emojiInitializer = target as EmojiInitializer
                val emojiInitCallback = arg1 as EmojiInitCallback
                val executor = arg2 as ThreadPoolExecutor
                try {
                    // A null holder means no provider was found for the context. That case is
                    // turned into an exception so it reaches the same catch as any other failure.
                    val holder = EmojiFontProvider.find(emojiInitializer.context)
                    if (holder == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val loader = holder.loader as EmojiFontLoader
                    // The executor is assigned under the loader's lock, so other code that
                    // synchronizes on that lock sees the new executor.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    // Only exceptions thrown synchronously by load reach the catch below. Later
                    // outcomes go through EmojiLoaderCallback, which receives both the init
                    // callback and the executor.
                    holder.loader.load(EmojiLoaderCallback(emojiInitCallback, executor))
                } catch (e: Throwable) {
                    // Any throwable, including the missing-provider case, is reported to the
                    // callback. The executor is then shut down, so it accepts no further tasks.
                    emojiInitCallback.onFailed(e)
                    executor.shutdown()
                }
                return
            }
            2 -> {
                val error = target as Throwable?
                val callbackHandler = arg1 as CallbackHandler
                val list = arg2 as List<*>?
                if (error != null) {
                    callbackHandler.handler.onError(error)
                } else {
                    callbackHandler.handler.onSuccess(list)
                }
                return
            }
            3 -> {
                val conversations = target as ArrayList<*>
                val observer = arg1 as Observer
                val key = arg2 as String?
                try {
                    // Linear search for the first wrapper whose key equals the given key. Kotlin
                    // == treats null safely, so a null key matches a wrapper whose key is null.
                    // With duplicate keys, only the first wrapper loses the observer.
                    var found: Any? = null
                    var i = 0
                    val size = conversations.size
                    while (i < size) {
                        val item = conversations[i]
                        i++
                        if ((item as ConversationWrapper).getKey() == key) {
                            found = item
                            break
                        }
                    }
                    // If no wrapper matches, or the match has no live data, the branch returns
                    // without doing anything.
                    val conversationWrapper = found as ConversationWrapper?
                    if (conversationWrapper != null) {
                        val liveData = conversationWrapper.getLiveData()
                        if (liveData != null) {
                            liveData.removeObserver(observer)
                            return
                        }
                    }
                    return
                } catch (e: IllegalArgumentException) {
                    // The observer could not be detached; nothing else to do.
                }
                return
            }
            4 -> {
                val keyEventDispatcher = target as KeyEventDispatcher
                val keyEventData = arg1 as KeyEventData
                val keyEvent = arg2 as KeyEvent
                // Synthesizes an event from the stored physical and logical keys. It passes false
                // as the first argument and reuses the original KeyEvent's event time as the
                // timestamp.
                keyEventDispatcher.synthesizeEvent(false, keyEventData.physicalKey, keyEventData.logicalKey, keyEvent.eventTime)
                return
            }
            5 -> {
                val jobScheduler = target as JobScheduler
                val future: Future<*> = arg2 as ExecutingFuture
                val jobWrapper = arg1 as JobWrapper
                // Rescheduling is requested unless the job's result says otherwise.
                var reschedule = true
                try {
                    // get blocks the thread running this branch until the job's future completes.
                    // If the wait is interrupted or the job threw, the exception is dropped and
                    // reschedule stays true.
                    reschedule = future.get() as Boolean
                } catch (e: InterruptedException) {
                } catch (e: ExecutionException) {
                }
                synchronized(jobScheduler.lock) {
                    // jobInfo and its id are computed inside the lock, and the removal and the
                    // listener calls below happen under the same lock.
                    val jobInfo = JobInfoFactory.create(jobWrapper.job)
                    val id = jobInfo.id
                    // Identity check: if the scheduler now holds a different wrapper under this
                    // id, that entry is kept. The listeners below are still told that this id
                    // finished.
                    if (jobScheduler.getJob(id) === jobWrapper) {
                        jobScheduler.removeJob(id)
                    }
                    LoggerRegistry.get()
                        .debug(JobScheduler.TAG, JobScheduler::class.java.simpleName + " " + id + " executed; reschedule = " + reschedule)
                    // Listeners are notified in list order, all while the scheduler lock is held,
                    // and each receives the same jobInfo and reschedule value.
                    val listeners = jobScheduler.listeners
                    var i = 0
                    val size = listeners.size
                    while (i < size) {
                        val listener = listeners[i]
                        i++
                        (listener as JobListener).onJobFinished(jobInfo, reschedule)
                    }
                }
                return
            }
            6 -> {
                val conditionalRunner = target as ConditionalRunner
                val runnable = arg1 as Runnable
                val fallbackRunnable = arg2 as Runnable
                // The condition is read when run executes, not when this object was built, and
                // exactly one of the two runnables runs.
                if (conditionalRunner.condition) {
                    runnable.run()
                } else {
                    fallbackRunnable.run()
                }
                return
            }
            7 -> {
                (target as TaskObserver).executeTask(arg1 as ObserverKey?, arg2 as Map.Entry<*, *>?)
                return
            }
            8 -> {
                val conditionalTask = target as ConditionalTask
                val runnable = arg1 as Runnable
                val fallbackRunnable = arg2 as Runnable
                // Same pattern as the conditional-runner branch, but decided by the task's enabled
                // flag at the time run executes.
                if (conditionalTask.enabled) {
                    runnable.run()
                } else {
                    fallbackRunnable.run()
                }
                return
            }
            9 -> {
                val messages = target as ArrayList<EMMessage>
                val resultCallback = arg1 as ResultCallback?
                val methodName = arg2 as String?
                EMClient.getInstance().chatManager().importMessages(messages)
                FlutterResultPoster.postResult(resultCallback, true, methodName)
                return
            }
            10 -> {
                val messageChannelHandler = target as MessageChannelHandler
                val message = arg1 as EMMessage?
                val localId = arg2 as String?
                val map = HashMap<String, Any?>()
                // Sends onMessageSuccess with the converted message and the local id taken from
                // arg2. In every channel send in this class, the first argument is null.
                map.put("message", MessageConverter.convert(message))
                map.put("localId", localId)
                messageChannelHandler.owner.channel.send(null, map, "onMessageSuccess")
                return
            }
            11 -> {
                val messageChannelHandler = target as MessageChannelHandler
                val message = arg1 as EMMessage?
                val localId = arg2 as String?
                val map = HashMap<String, Any?>()
                // Builds the same payload and calls the same channel method as the branch above,
                // for a handler of the same type.
                map.put("message", MessageConverter.convert(message))
                map.put("localId", localId)
                messageChannelHandler.owner.channel.send(null, map, "onMessageSuccess")
                return
            }
            12 -> {
                val fileMessageHandlerB = target as FileMessageHandlerB
                val message = arg1 as EMMessage
                val error = arg2 as HashMap<*, *>?
                val map = HashMap<String, Any?>()
                val messageMapBuilder = fileMessageHandlerB.owner
                // Builds the onMessageError payload. The message map is built with download status
                // FAILED, localId comes from the message's own msgId, and error is the map from
                // arg2. Branches 12 and 14 pass false as the last toMap argument, while 13 and 15
                // pass true. Otherwise the four branches are alike.
                map.put("message", MessageMapBuilder.toMap(EMFileMessageBody.EMDownloadStatus.FAILED, message, false))
                map.put("localId", message.msgId)
                map.put("error", error)
                messageMapBuilder.channel.send(null, map, "onMessageError")
                return
            }
            13 -> {
                val fileMessageHandlerC = target as FileMessageHandlerC
                val message = arg1 as EMMessage
                val error = arg2 as HashMap<*, *>?
                val map = HashMap<String, Any?>()
                val messageMapBuilder = fileMessageHandlerC.owner
                // Same payload as the branch above, except that true is passed as the last toMap
                // argument.
                map.put("message", MessageMapBuilder.toMap(EMFileMessageBody.EMDownloadStatus.FAILED, message, true))
                map.put("localId", message.msgId)
                map.put("error", error)
                messageMapBuilder.channel.send(null, map, "onMessageError")
                return
            }
            14 -> {
                val messageEventHandlerB = target as MessageEventHandlerB
                val message = arg1 as EMMessage
                val error = arg2 as HashMap<*, *>?
                val map = HashMap<String, Any?>()
                val messageMapBuilder = messageEventHandlerB.owner
                // Same as the FileMessageHandlerB branch, with false as the last toMap argument,
                // but the map builder comes from a MessageEventHandlerB.
                map.put("message", MessageMapBuilder.toMap(EMFileMessageBody.EMDownloadStatus.FAILED, message, false))
                map.put("localId", message.msgId)
                map.put("error", error)
                messageMapBuilder.channel.send(null, map, "onMessageError")
                return
            }
            15 -> {
                val messageEventHandlerC = target as MessageEventHandlerC
                val message = arg1 as EMMessage
                val error = arg2 as HashMap<*, *>?
                val map = HashMap<String, Any?>()
                val messageMapBuilder = messageEventHandlerC.owner
                // Same as the FileMessageHandlerC branch, with true as the last toMap argument,
                // but the map builder comes from a MessageEventHandlerC.
                map.put("message", MessageMapBuilder.toMap(EMFileMessageBody.EMDownloadStatus.FAILED, message, true))
                map.put("localId", message.msgId)
                map.put("error", error)
                messageMapBuilder.channel.send(null, map, "onMessageError")
                return
            }
            16 -> {
                val contactEventHandler = target as ContactEventHandler
                val username = arg1 as String?
                val reason = arg2 as String?
                val map = MapBuilder.twoEntries("type", "onContactInvited", "username", username)
                map.put("reason", reason)
                FlutterResultPoster.post(MapResultRunnable(contactEventHandler, map, 3))
                return
            }
            17 -> {
                val groupFileEventHandler = target as GroupFileEventHandler
                val groupId = arg1 as String?
                val sharedFile = arg2 as EMMucSharedFile?
                val map = MapBuilder.twoEntries("type", "onGroupSharedFileAdded", "groupId", groupId)
                map.put("sharedFile", FileInfoMapper.build(sharedFile))
                FlutterResultPoster.post(GroupFileEventRunnable(groupFileEventHandler, map, 16))
                return
            }
            18 -> {
                val resultCallback = target as ResultCallback?
                val methodName = arg1 as String?
                val userInfo = arg2 as EMUserInfo?
                val updateCallback = UserInfoUpdateCallback(resultCallback, methodName, userInfo, 2)
                // Starts the update of the user's own info. The result arrives later through
                // UserInfoUpdateCallback, which carries the result callback, the method name and
                // the user info.
                EMClient.getInstance().userInfoManager().updateOwnInfo(userInfo, updateCallback)
                return
            }
            19 -> {
                val value = target
                val key = arg1 as String?
                val eventSink = arg2 as EventSink
                val map = HashMap<String?, Any>()
                // The emitted map has at most one entry. A null value yields an empty map that is
                // still sent, and a non-null value with a null key is stored under the null key,
                // which HashMap allows.
                if (value != null) {
                    map.put(key, value)
                }
                eventSink.success(map)
                return
            }
            20 -> {
                val processingContext = target as ProcessingContext
                val configList = arg1 as ConfigList
                val paramValue = arg2 as ParamValue?
                val enginePayload = processingContext.payload
                val params = configList.getItems()
                val executionDelegate = enginePayload.delegate
                val layoutParamsHolder = enginePayload.layoutHolder
                // The delegate's items are always replaced. Head and selection change only for a
                // non-empty list, so an empty list keeps the previous head and selection.
                executionDelegate.items = ListConverter.from(params)
                if (!params.isEmpty()) {
                    executionDelegate.head = params.get(0) as ParamValue?
                    executionDelegate.selected = paramValue
                }
                // current is resolved only while it is still null, from the layout holder, items,
                // head and layout state. Later runs keep the first resolved value.
                if (executionDelegate.current == null) {
                    executionDelegate.current = ExecutionDelegate.resolve(
                        layoutParamsHolder,
                        executionDelegate.items as ListConverter?,
                        executionDelegate.head as ParamValue?,
                        executionDelegate.layoutState as ViewLayoutState?
                    )
                }
                // Whether or not current was just resolved, the delegate is then updated with the
                // holder's current state.
                executionDelegate.update(layoutParamsHolder.currentState())
                return
            }
            21 -> {
                val eventResultHandler = target as EventResultHandler
                val pair = arg1 as Pair<*, *>
                val exception = arg2 as Exception?
                (eventResultHandler.source as ErrorReportingContext).listener.onReceiveResult(pair.first as Int?, pair.second as ParamValue?, exception)
                return
            }
            22 -> {
                val methodChannelSession = target as MethodChannelSession
                val method = arg1 as String?
                val arguments = arg2 as HashMap<*, *>?
                val methodChannelWrapper = methodChannelSession.channel
                // A null channel means the session is closed. The call is then dropped, and a
                // warning naming the method is logged instead of sending.
                if (methodChannelWrapper != null) {
                    methodChannelWrapper.send(null, arguments, method)
                } else {
                    methodChannelSession.log(LogLevel.WARNING, "invokeMethodUIThread: tried to call method on closed channel: " + method)
                }
                return
            }
            23 -> {
                val container = target as ViewGroup
                val view = arg1 as View?
                val effect = arg2 as androidx.fragment.app.f_2
                // The container's endViewTransition is called for the view before the follow-up
                // call on the effect.
                container.endViewTransition(view)
                effect.c.a.c(effect)
                return
            }
            24 -> {
                val inOperation = target as G0_2
                val outOperation = arg1 as G0_2
                val effect = arg2 as androidx.fragment.app.n_2
                val inFragment = inOperation.c
                val outFragment = outOperation.c
                val isPop = effect.o
                val sharedElements = effect.n
                val transitionImpl = u0.a
                if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
                return
            }
            25 -> {
                val impl = target as androidx.fragment.app.B0_2
                val view = arg1 as View?
                val lastInEpicenterRect = arg2 as Rect
                androidx.fragment.app.B0_2.g(view, lastInEpicenterRect)
                return
            }
            26 -> {
                val resultPair = target as ResultPair
                val receiver = arg1
                val exception = arg2 as Exception?
                (receiver as ResultReceiver).onReceiveResult(resultPair.index, resultPair.paramValue, exception)
                return
            }
            27 -> {
                // Passes target, arg1 and arg2, in that order, as the three arguments of the
                // static call.
                CrashlyticsCore.i(target as CrashlyticsCore?, arg1 as Throwable?, arg2 as Map<String, String>?)
                return
            }
            28 -> {
                val intentHandler = target as IntentHandler
                val intent = arg1 as Intent?
                val taskCompletionSource = arg2 as TaskCompletionSource<Void?>
                try {
                    // The finally block completes the task source with null whether or not handle
                    // throws, so anything waiting on its task is released. An exception from
                    // handle still propagates out of run.
                    intentHandler.handle(intent)
                } finally {
                    taskCompletionSource.setResult(null)
                }
                return
            }
            else -> {
                // Default branch for any opcode without its own case: it sends a FlutterError
                // built from the code in arg1 and the message in arg2, with null details.
                val sender = target as ReplySender
                val code = arg1 as String?
                val message = arg2 as String?
                sender.sendError(FlutterError(code, message, null))
                return
            }
        }
    }
}
