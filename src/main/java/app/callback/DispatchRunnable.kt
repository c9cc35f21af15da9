/*
 * Carries one deferred action as a selector code `arg1` plus two object slots, `target` and `obj`;
 * run() casts them to the types that code expects. The branches serve unrelated paths: surface
 * setup for a two-input GL processor, chat messages, rooms, groups and errors packed into maps for
 * channels or event sinks, and constraint and worker futures. Others handle picture-in-picture
 * polling, merging player state updates, audio and font callbacks, media session acquisition,
 * playlist refresh and completing a task source. Nothing is kept between runs besides the three
 * fields; all shared state lives on the objects passed in. Any code without its own branch is
 * treated as a ResultSupplier paired with a TaskCompletionSource.
 */
package app.callback

import activity.BackCallback
import activity.BackDispatcher
import analytics.IndexedEvent
import app.dispatch.AudioListenerAdapter
import app.util.Checks
import app.worker.ExecutingFuture
import async.ResultSupplier
import audio.AudioEvent
import audio.AudioEventTask
import audio.AudioRenderer
import camera.InputSurfaceRequest
import chat.ChannelHandler
import chat.ChatRoomHelper
import chat.ChatRoomListener
import chat.ConversationHelper
import chat.FileMessageHandlerB
import chat.FileMessageHandlerC
import chat.GroupFileEventHandler
import chat.GroupFileEventRunnable
import chat.GroupHelper
import chat.MapResultHandler
import chat.MessageEventHandlerB
import chat.MessageEventHandlerC
import chat.MessageMapBuilder
import chat.PresenceHandler
import chat.RoomEventRunnable
import chat.UserInfoUpdateCallback
import config.SelectionConfig
import constraints.StateListener
import consumer.ValueConsumer
import drm.SessionReference
import effects.DualSurfaceProcessor
import effects.SurfaceReleaser
import fonts.FontRequestCallback
import futures.CancelledState
import futures.SettableResult
import gl.GlChecks
import hls.PlaylistSource
import hls.PlaylistUrl
import hls.RefreshTask
import lambdas.OutputEventTask
import maps.Maps
import media.MediaFormat
import pip.PipController
import pip.PipPlayer
import player.CompositeTimeline
import player.InfoUpdate
import player.PlaybackState
import player.PlayerCore
import player.PlayerListener
import player.SourceSnapshot
import player.SyncState
import playlist.PlaylistBundle
import processing.OutputSurface
import results.ChannelResult
import sink.EventSink
import sorting.OrderComparator
import source.ParamValue
import support.Dispatcher
import support.EventResultHandler
import text.TextViewHelper
import text.TypefaceHelper
import trackers.ConstraintStateTracker
import ui.TypefaceTask
import work.ForegroundTask
import workers.RetryResult

import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.Surface
import android.widget.TextView

import androidx.work.impl.workers.ConstraintTrackingWorker

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMGroup
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException

import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Collections

/**
 * The three fields are fixed at construction. As in the sibling runnable, a slot of the wrong type
 * for the chosen code fails only when run() casts it.
 */
class DispatchRunnable : Runnable {

    // Selects which task run() performs.
    @JvmField
    val arg1: Int
    /**
     * Usually `target` is the object acted on and `obj` its argument. Code 12 swaps these roles:
     * `target` holds the exception and `obj` the sink.
     */
    @JvmField
    val target: Any?
    @JvmField
    val obj: Any?

    constructor(arg1: Int, target: Any?, obj: Any?) {
        this.arg1 = arg1
        this.target = target
        this.obj = obj
    }

    override fun run() {
        when (arg1) {
            0 -> {
                // The provider's value is read when the task runs, not when it is built, and
                // handed straight to the consumer.
                val provider = target as ValueProvider
                (obj as ValueConsumer).accept(provider.current())
            }
            1 -> {
                val processor = target as DualSurfaceProcessor
                val request = obj as InputSurfaceRequest
                // The input count rises once for every request handled here, primary or secondary.
                processor.inputCount++
                val renderer = processor.renderer
                val primary = request.primary
                val resolution = request.resolution
                // The renderer's initialized flag and GL thread are checked before any texture is
                // created.
                GlChecks.checkInitialized(renderer.initialized, true)
                GlChecks.checkGlThread(renderer.glThread)
                val textureId = if (primary) renderer.primaryTextureId else renderer.secondaryTextureId
                // The texture wraps the id chosen by `primary` and is sized to the requested
                // resolution. The Surface built on it goes to the requester with a releaser for
                // both texture and surface.
                val texture = SurfaceTexture(textureId)
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)
                request.provideSurface(surface, processor.executor, SurfaceReleaser(processor, texture, surface))
                // Only the secondary texture gets a frame-available listener, delivered on the
                // processor's handler; the primary texture is only stored.
                if (primary) {
                    processor.primaryTexture = texture
                } else {
                    processor.secondaryTexture = texture
                    texture.setOnFrameAvailableListener(processor, processor.handler)
                }
            }
            2 -> {
                val processor = target as DualSurfaceProcessor
                val output = obj as OutputSurface
                // The output surface is obtained on the processor's executor, registered with the
                // renderer, and then remembered per output in outputSurfaces.
                val surface = output.obtainSurface(processor.executor, OutputEventTask(3, processor, output))
                processor.renderer.registerOutputSurface(surface)
                processor.outputSurfaces.put(output, surface)
            }
            3 -> {
                val handler = target as UserInfoUpdateCallback
                val conversations = obj as ArrayList<EMConversation>
                val list = ArrayList<Any?>()
                // The loop repeats until one pass sorts and converts without an
                // IllegalArgumentException; only then is the list sent, once, and run() returns.
                while (true) {
                    try {
                        Collections.sort(conversations, OrderComparator(1))
                        val size = conversations.size
                        // Conversations are converted in sorted order, so the list handed on
                        // follows OrderComparator(1).
                        for (i in 0 until size) {
                            list.add(ConversationHelper.toMap(conversations[i]))
                        }
                    } catch (e: IllegalArgumentException) {
                        // The sort saw an inconsistent ordering; try again
                        continue
                    }
                    handler.sendList(list)
                    return
                }
            }
            4 -> {
                val handler = target as FileMessageHandlerB
                val message = obj as EMMessage
                val map = HashMap<String, Any?>()
                val owner = handler.owner
                // Codes 4 to 7 differ only in handler type and the last argument to toMap: false
                // for codes 4 and 6, true for codes 5 and 7.
                map["message"] = MessageMapBuilder.toMap(EMFileMessageBody.EMDownloadStatus.SUCCESSED, message, false)
                map["localId"] = message.msgId
                owner.channel.send(null, map, "onMessageSuccess")
            }
            5 -> {
                val handler = target as FileMessageHandlerC
                val message = obj as EMMessage
                val map = HashMap<String, Any?>()
                val owner = handler.owner
                map["message"] = MessageMapBuilder.toMap(EMFileMessageBody.EMDownloadStatus.SUCCESSED, message, true)
                map["localId"] = message.msgId
                owner.channel.send(null, map, "onMessageSuccess")
            }
            6 -> {
                val handler = target as MessageEventHandlerB
                val message = obj as EMMessage
                val map = HashMap<String, Any?>()
                val owner = handler.owner
                map["message"] = MessageMapBuilder.toMap(EMFileMessageBody.EMDownloadStatus.SUCCESSED, message, false)
                map["localId"] = message.msgId
                owner.channel.send(null, map, "onMessageSuccess")
            }
            7 -> {
                val handler = target as MessageEventHandlerC
                val message = obj as EMMessage
                val map = HashMap<String, Any?>()
                val owner = handler.owner
                map["message"] = MessageMapBuilder.toMap(EMFileMessageBody.EMDownloadStatus.SUCCESSED, message, true)
                map["localId"] = message.msgId
                owner.channel.send(null, map, "onMessageSuccess")
            }
            8 -> {
                val listener = target as ChatRoomListener
                val room = obj as EMChatRoom?
                val map = HashMap<String, Any?>()
                map["room"] = ChatRoomHelper.toMap(room)
                map["type"] = "onRoomSpecificationChanged"
                // The map is built on the current thread, and delivery to the listener goes
                // through runOnMainThread.
                ChannelHandler.runOnMainThread(RoomEventRunnable(listener, map, 0))
            }
            9 -> {
                val handler = target as GroupFileEventHandler
                val group = obj as EMGroup?
                val map = Maps.newMap("type", "onGroupSpecificationDidUpdate")
                map.put("group", GroupHelper.toMap(group))
                // The group map is likewise built here and handed to the main thread for delivery.
                ChannelHandler.runOnMainThread(GroupFileEventRunnable(handler, map, 22))
            }
            10 -> {
                val handler = target as PresenceHandler
                // A null status map is sent as it is.
                val status = this.obj as HashMap<String, Any?>?
                handler.channel.send(null, status, "onPresenceStatusChanged")
            }
            11 -> {
                val target = this.target as EventResultHandler
                val data = obj
                val res = HashMap<String, Any?>()
                // A null obj gives an empty map. Otherwise the value is stored under the key held
                // in extra, so extra "count" with obj 3 sends {count=3}.
                if (data != null) {
                    res[target.extra as String] = data
                }
                (target.result as EventSink).success(res)
            }
            12 -> {
                // The error code and description are read from the exception and delivered as
                // {error={...}} through the sink's success call.
                val codeException = target as HyphenateException
                val target = obj as EventSink
                val data = HashMap<String, Any?>()
                val error = HashMap<String, Any?>().apply {
                    put("code", codeException.getErrorCode())
                    put("description", codeException.getDescription())
                }
                data["error"] = error
                target.success(data)
            }
            13 -> {
                val handler = target as MapResultHandler
                val value = obj as HashMap<*, *>?
                val data = HashMap<String, Any?>()
                // A null value is still stored, so the sink receives handler.key mapped to null.
                data[handler.key] = value
                (handler.result as EventSink).success(data)
            }
            14 -> {
                val listeners = target as List<StateListener>
                val tracker = obj as ConstraintStateTracker
                val iterator = listeners.iterator()
                while (iterator.hasNext()) {
                    // currentState is read again for each listener, in list order.
                    iterator.next().onStateChanged(tracker.currentState)
                }
            }
            15 -> {
                val target = this.target as ForegroundTask
                val data = obj as SettableResult
                // If the foreground future is already cancelled, the result is cancelled instead
                // of starting work. Otherwise the result follows the future returned by
                // startWork().
                if (target.future.value !is CancelledState) {
                    data.setFuture(target.worker.startWork())
                } else {
                    data.cancel(true)
                }
            }
            16 -> {
                val target = this.target as PipController
                val player = obj as PipPlayer
                // While the activity stays in picture-in-picture mode, checkTask is rescheduled
                // every 100 ms, which needs a non-null activity, handler and task. Once the mode
                // ends, the player is deactivated and its session released and cleared. All
                // callbacks on the handler are removed before the handler and task are dropped.
                if (target.activity!!.isInPictureInPictureMode) {
                    target.handler!!.postDelayed(target.checkTask!!, 100L)
                } else {
                    player.setPipActive(false)
                    player.session?.release()
                    player.session = null
                    target.handler?.let {
                        it.removeCallbacksAndMessages(null)
                        target.handler = null
                    }
                    target.checkTask = null
                }
            }
            17 -> {
                val target = this.target as SelectionConfig?
                val targets = HashSet<Any?>()
                if (target != null) {
                    targets.addAll(target.items)
                }
            }
            18 -> {
                val target = this.target as PlayerCore
                val obj = this.obj as InfoUpdate
                // Acks from this update are subtracted first, and the new state is applied only
                // when the count reaches zero. For example, pending 3 minus acks 2 leaves 1, so
                // only the discontinuity below may be recorded.
                target.pendingAcks -= obj.acks
                val pendingAcks = target.pendingAcks
                // A discontinuity and its reason are kept on the core across updates until a later
                // update brings the count to zero.
                if (obj.hasDiscontinuity) {
                    target.pendingReason = obj.reason
                    target.pendingDiscontinuity = true
                }
                if (pendingAcks == 0) {
                    val state = obj.state as PlaybackState
                    val newTimeline = state.timeline
                    // Going from a non-empty to an empty timeline resets the masking index to -1
                    // and the masked position to 0.
                    if (!target.playbackState.timeline.isEmpty() && newTimeline.isEmpty()) {
                        target.maskingIndex = -1
                        target.maskingPositionMs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        // A non-empty timeline must be a CompositeTimeline with one child per
                        // source snapshot. checkArgument enforces matching counts, and each
                        // snapshot then takes the child at its own index.
                        val timelines = Arrays.asList(*(newTimeline as CompositeTimeline).timelines)
                        Checks.checkArgument(timelines.size == target.sourceSnapshots.size)
                        for (i in timelines.indices) {
                            (target.sourceSnapshots[i] as SourceSnapshot).timeline = timelines[i]
                        }
                    }
                    // This sentinel is passed on unchanged whenever no position discontinuity is
                    // computed below.
                    var discontinuityPositionUs = -9223372036854775807L
                    var positionDiscontinuity = true
                    if (target.pendingDiscontinuity) {
                        // A pending discontinuity becomes a position discontinuity only if the
                        // period changed or the requested position differs from the current one.
                        positionDiscontinuity = state.periodId != target.playbackState.periodId || state.requestedPositionUs != target.playbackState.positionUs

                        if (positionDiscontinuity) {
                            // For a non-ad period, the period's offsetUs is added, so 2,000,000 µs
                            // requested with offset 500,000 µs gives 2,500,000 µs. Ad periods and
                            // empty timelines use the requested position as it is.
                            if (!newTimeline.isEmpty() && !state.periodId.isAd()) {
                                val mediaPeriodId: ParamValue = state.periodId
                                val position = state.requestedPositionUs
                                val period = target.period
                                newTimeline.getPeriod(mediaPeriodId.uid, period)
                                discontinuityPositionUs = position + period.offsetUs
                            } else {
                                discontinuityPositionUs = state.requestedPositionUs
                            }
                        }
                    } else {
                        discontinuityPositionUs = -9223372036854775807L
                        positionDiscontinuity = false
                    }
                    // Cleared before updateState, so the next batch starts with no pending
                    // discontinuity.
                    target.pendingDiscontinuity = false
                    target.updateState(
                        state, 1, positionDiscontinuity, target.pendingReason, discontinuityPositionUs, -1, false
                    )
                }
            }

            19 -> {
                val dispatcher = target as Dispatcher
                // Empty block: only waits for the lock.
                synchronized(obj as SyncState) {}
                val holder = dispatcher.listener as PlayerListener
                val analytics = holder.owner.analytics
                // The event time is built from the period tracker's current reading period, read
                // after the lock was obtained.
                analytics.sendEvent(
                    analytics.createEventTime(analytics.periodTracker.readingPeriod as ParamValue?),
                    1013,
                    IndexedEvent(5)
                )
            }
            20 -> {
                val target = this.target as AudioListenerAdapter
                val obj = this.obj as AudioEvent?
                val eventDispatcher = (target.delegate as AudioRenderer).eventDispatcher
                // Without a handler the audio event is dropped; otherwise the task is posted to
                // run on that handler's thread.
                val handler = eventDispatcher.handler as Handler?
                if (handler != null) {
                    handler.post(AudioEventTask(eventDispatcher, obj, 2))
                }
            }
            21 -> {
                val target = this.target as ConstraintTrackingWorker
                val obj = this.obj as ExecutingFuture

                // The check and the set run under the worker's lock, so they do not interleave
                // with other holders of that lock.
                synchronized(target.lock) {
                    // Unmet constraints finish the worker's future with a RetryResult; otherwise
                    // that future follows obj.
                    if (target.areConstraintsUnmet) {
                        target.future.set(RetryResult())
                    } else {
                        target.future.setFuture(obj)
                    }
                }
            }
            22 -> {
                val target = this.target as FontRequestCallback
                val typeface = obj as Typeface?
                var finalTypeface = typeface
                // Weight and italic are reapplied only on API 28 or later and only when weight is
                // not -1. For example, weight 700 with the ITALIC bit in styleFlags yields
                // create(typeface, 700, true).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val weight = target.weight
                    if (weight != -1) {
                        val italic = (Typeface.ITALIC and target.styleFlags) != 0
                        finalTypeface =
                            TypefaceHelper.create(
                                typeface, weight, italic
                            )
                    }
                }
                val holder = target.helper as TextViewHelper
                val textViewRef = target.viewRef as WeakReference<TextView?>
                // The typeface is applied only while an async font load is still marked pending. A
                // cleared weak reference means there is no view left to update.
                if (holder.asyncFontPending) {
                    holder.fontTypeface = finalTypeface

                    val textView = textViewRef.get()
                    if (textView != null) {
                        // An attached view gets the typeface through a posted TypefaceTask, while
                        // a detached view has it set directly with the helper's style.
                        if (textView.isAttachedToWindow) {
                            val style = holder.style
                            textView.post(TypefaceTask(textView, finalTypeface, style, 3))
                        } else {
                            textView.setTypeface(finalTypeface, holder.style)
                        }
                    }
                }
            }

            23 -> {
                val target = this.target as SessionReference
                val obj = this.obj as MediaFormat?
                val manager = target.manager
                // Nothing is acquired when the manager's prepareCount is 0 or this reference is
                // already released. Otherwise the session is acquired on the manager's playback
                // looper, and the reference is added to references.
                if (manager.prepareCount == 0) {
                    return
                } else if (target.released) {
                    return
                }
                val looper = manager.playbackLooper
                target.session = manager.acquireSession(
                    looper,
                    target.eventDispatcher,
                    obj,
                    false
                )
                manager.references.add(target)
            }

            24 -> {
                UserMetadata.b(target as UserMetadata, obj as List<*>?)
            }
            25 -> {
                val target = this.target as RefreshTask
                val obj = this.obj as PlaylistUrl
                val box = target.source
                // The uri must map to a bundle in the tracker; otherwise the cast fails before
                // refresh is called.
                val uri = obj.uri
                ((box.value as PlaylistSource).tracker.bundles.get(uri) as PlaylistBundle).refresh(true)
            }
            26 -> {
                (target as BackDispatcher).addObserverForBackInvoker(obj as BackCallback)
            }
            27 -> {
                val target = this.target as PlaylistBundle
                val obj = this.obj as Uri?
                target.loading = false
                target.load(obj)
            }
            28 -> {
                val target = this.target as ChannelResult
                // An IllegalStateException from success is caught and ignored, while any other
                // exception still propagates.
                try {
                    target.success(obj)
                } catch (ignore: IllegalStateException) {
                }
            }
            else -> {
                val target = this.target as ResultSupplier
                val obj = this.obj as TaskCompletionSource<Any?>
                // compute() runs on whatever thread runs this task. Its value, or any Exception it
                // throws, completes the TaskCompletionSource, but Errors are not caught.
                try {
                    obj.setResult(target.compute())
                } catch (e: Exception) {
                    obj.setException(e)
                }
            }
        }
    }
}
