/*
 * Packs one deferred callback into a Runnable: a selector code `what`, an integer `arg1` and two
 * object slots, `obj` and `data`. run() casts `obj` and `data` to the types that code expects and
 * forwards them to a listener, channel, result sink, registry or camera object. The fields never
 * change after construction, so each instance performs one delivery each time it is run. Codes 2
 * to 7 send a progress value and a local message id as onMessageProgressUpdate, and codes 8 and 9
 * wrap an error code and description for an event sink. Any code from 0 to 19 without a match
 * here, including a negative one, falls to the camera-device error branch.
 */
package app.callback

import activity.ComponentRegistry
import activityresult.CallbackEntry
import app.dispatch.RequestListener
import browser.TabCallback
import callbacks.CallbackDispatcher
import callbacks.ResultInfo
import camera.ControlCanceledException
import camera.SessionHolder
import camera2.TorchController
import chat.ChannelHandler
import chat.FileMessageHandlerB
import chat.FileMessageHandlerC
import chat.MessageChannelHandler
import chat.MessageEventHandlerB
import chat.MessageEventHandlerC
import chat.MessageMapBuilder
import chat.ResultHandler
import concurrent.Completer
import contract.ResultHolder
import drm.ResultPair
import drm.ResultReceiver
import host.CallbackHost
import payload.Payload
import player.ForwardingListener
import results.ChannelResult
import sink.EventSink
import source.ParamValue
import support.EventResultHandler

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.os.Bundle
import android.util.Pair

import com.hyphenate.chat.EMMessage
import com.hyphenate.util.EMLog

import io.flutter.plugins.camera.StateCallbackHolder

import java.util.concurrent.CopyOnWriteArraySet

/**
 * All four fields are set once in a constructor, and run() only casts them. An `obj` or `data` of
 * the wrong type for the chosen code therefore fails with ClassCastException when the task runs,
 * not when it is built.
 */
class CallbackRunnable : Runnable {

    // Selects which task run() performs.
    @JvmField
    val what: Int
    /**
     * Its meaning depends on `what`: a flag id in code 0 (-1 meaning none), a progress value, an
     * error code, a request code, a torch on/off value or a camera error code.
     */
    @JvmField
    val arg1: Int
    /**
     * The object the selected branch acts on; `data` carries that branch's argument.
     */
    @JvmField
    val obj: Any?
    @JvmField
    val data: Any?

    constructor(builder: MessageMapBuilder?, channelResult: ChannelResult?, localId: String?, progress: Int) {
        // This form always selects code 1. So `progress` becomes the integer passed to
        // ChannelHandler.postError together with `localId`, and `builder` is not stored.
        what = 1
        obj = channelResult
        data = localId
        arg1 = progress
    }

    /**
     * The two generic constructors differ only in parameter order. This one takes the Int second,
     * the next takes it third, so both call shapes resolve to distinct overloads.
     */
    constructor(obj: Any?, arg1: Int, data: Any?, what: Int) {
        this.what = what
        this.obj = obj
        this.arg1 = arg1
        this.data = data
    }

    constructor(obj: Any?, data: Any?, arg1: Int, what: Int) {
        this.what = what
        this.obj = obj
        this.data = data
        this.arg1 = arg1
    }

    override fun run() {
        when (what) {
            0 -> {
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners that add or
                // remove entries while being invoked do not disturb this loop.
                val entries = obj as CopyOnWriteArraySet<ListenerEntry>
                val event = data as ListenerEvent
                for (entry in entries) {
                    // Released entries are skipped entirely: they get no flag and no event.
                    if (entry.released) {
                        continue
                    }
                    val id = arg1
                    // For example, arg1 = 5 adds 5 to the flags of each unreleased entry before
                    // its listener runs, while -1 adds nothing.
                    if (id != -1) {
                        entry.flags.add(id)
                    }
                    // The pending mark is set before the event is invoked, so it is already true
                    // while the listener runs.
                    entry.eventPending = true
                    event.invoke(entry.listener)
                }
            }
            1 -> {
                ChannelHandler.postError(obj as ChannelResult?, arg1, data as String?)
            }
            2 -> {
                val handler = obj as MessageChannelHandler
                val localId = data as String?
                val map = HashMap<String, Any?>()
                // Example: arg1 = 40 and data = "abc" send {progress=40, localId=abc}. Code 3
                // builds the same map for the same handler type.
                map["progress"] = arg1
                map["localId"] = localId
                handler.owner.channel.send(null, map, "onMessageProgressUpdate")
            }
            3 -> {
                val handler = obj as MessageChannelHandler
                val localId = data as String?
                val map = HashMap<String, Any?>()
                map["progress"] = arg1
                map["localId"] = localId
                handler.owner.channel.send(null, map, "onMessageProgressUpdate")
            }
            4 -> {
                val handler = obj as FileMessageHandlerB
                val message = data as EMMessage
                val map = HashMap<String, Any?>()
                map["progress"] = arg1
                // Unlike codes 2 and 3, the local id is read from the message's msgId rather than
                // passed in as a string.
                map["localId"] = message.msgId
                handler.owner.channel.send(null, map, "onMessageProgressUpdate")
            }
            5 -> {
                val handler = obj as FileMessageHandlerC
                val message = data as EMMessage
                val map = HashMap<String, Any?>()
                map["progress"] = arg1
                map["localId"] = message.msgId
                handler.owner.channel.send(null, map, "onMessageProgressUpdate")
            }
            6 -> {
                val handler = obj as MessageEventHandlerB
                val message = data as EMMessage
                val map = HashMap<String, Any?>()
                map["progress"] = arg1
                map["localId"] = message.msgId
                handler.owner.channel.send(null, map, "onMessageProgressUpdate")
            }
            7 -> {
                val handler = obj as MessageEventHandlerC
                val message = data as EMMessage
                val map = HashMap<String, Any?>()
                map["progress"] = arg1
                map["localId"] = message.msgId
                handler.owner.channel.send(null, map, "onMessageProgressUpdate")
            }
            8 -> {
                val handler = obj as EventResultHandler
                val description = data as String?
                val map = HashMap<String, Any?>()
                val error = HashMap<String, Any?>()
                // The sink receives {error={code, description}} through success, not through a
                // separate error call.
                error["code"] = arg1
                error["description"] = description
                map["error"] = error
                EMLog.e("callback", "onError")
                (handler.result as EventSink).success(map)
            }
            9 -> {
                val handler = obj as ResultHandler
                val description = data as String?
                val map = HashMap<String, Any?>()
                val error = HashMap<String, Any?>()
                error["code"] = arg1
                error["description"] = description
                map["error"] = error
                // This branch logs the description itself, while code 8 logs only the fixed text
                // onError.
                EMLog.e("callback", description)
                (handler.result as EventSink).success(map)
            }
            10 -> {
                val handler = this.obj as EventResultHandler
                // The pair's first element must be an Int and its second a ParamValue or null.
                // Otherwise the casts throw before the listener is reached.
                val pair = data as Pair<*, *>
                (handler.extra as ForwardingListener).listener
                    .receive(pair.first as Int, pair.second as ParamValue?, arg1)
            }
            11 -> {
                val result = obj as ResultPair
                val receiver = this.data as ResultReceiver
                receiver.receive(result.index, result.periodId, arg1)
            }
            12 -> {
                val registry = obj as ComponentRegistry
                val result = data as ResultHolder
                val value = result.value
                // The request code is mapped back to its registered key. An unknown code gives
                // null, and the result is then dropped.
                val key = registry.requestCodeToKey[arg1] as String?
                if (key != null) {
                    val entry = registry.keyToCallback[key] as CallbackEntry?
                    val callback = entry?.callback
                    // With no live callback, the value is stored in parsedPendingResults under the
                    // key, and any entry for that key in pendingResults is removed.
                    if (callback == null) {
                        registry.pendingResults.remove(key)
                        registry.parsedPendingResults[key] = value
                    } else {
                        // The callback fires only if the key was still in launchedKeys. Because
                        // remove returns false once the key is gone, a second result for the same
                        // key is not delivered.
                        if (registry.launchedKeys.remove(key)) {
                            callback.onResult(value)
                        }
                    }
                }
            }
            13 -> {
                val registry = obj as ComponentRegistry
                val exception = data as IntentSender.SendIntentException?
                val intent = Intent()
                // This builds a canceled result for request code arg1, using the sender-request
                // action.
                intent.action = "androidx.activity.result.contract.action.INTENT_SENDER_REQUEST"
                intent.putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                // The Intent carries the send exception as an extra.
                registry.dispatchResult(arg1, Activity.RESULT_CANCELED, intent)
            }
            14 -> {
                val holder = this.obj as SessionHolder
                (holder.host as CallbackHost).onCallback(arg1, data)
            }
            15 -> {
                val callback = this.obj as TabCallback
                callback.onGreatestScrollPercentageIncreased(arg1, data as Bundle?)
            }
            16 -> {
                val dispatcher = this.obj as CallbackDispatcher
                dispatcher.onPayload(arg1, data as Payload?)
            }
            17 -> {
                val dispatcher = this.obj as CallbackDispatcher
                dispatcher.onInfo(arg1, data as ResultInfo?)
            }

            // Order of the guards matters. A missing flash unit fails the completer without
            // touching torch state, while an inactive camera also resets the torch state to 0
            // first.
            18 -> {
                val torch = obj as TorchController
                val completer = data as Completer?
                val enableTorch = arg1
                if (!torch.hasFlashUnit) {
                    completer?.setException(IllegalStateException("No flash unit"))
                    return
                }
                if (!torch.active) {
                    torch.setTorchState(0)
                    completer?.setException(ControlCanceledException("Camera is not active."))
                    return
                }
                // Any nonzero arg1 enables the torch. For example, 1 sets torchEnabled true and 0
                // sets it false, and the raw value is passed on to control and state.
                val flag = enableTorch != 0
                torch.torchEnabled = flag
                torch.control.enableTorch(enableTorch)
                torch.setTorchState(enableTorch)
                // The earlier pending completer, if any, is failed before the new one replaces it,
                // so each enableTorch request cancels the one still waiting.
                torch.pendingCompleter?.setException(ControlCanceledException("There is a new enableTorch being set"))
                torch.pendingCompleter = completer
            }
            19 -> {
                val listener = this.obj as RequestListener
                val session = data as CameraCaptureSession
                (listener.delegate as CameraCaptureSession.CaptureCallback).onCaptureSequenceAborted(session, arg1)
            }
            else -> {
                // This is reached for every code not matched above, so a wrong code fails here
                // with a ClassCastException rather than being ignored.
                val callback = obj as StateCallbackHolder
                val device = data as CameraDevice
                (callback.stateCallback as CameraDevice.StateCallback).onError(device, arg1)
            }
        }
    }
}
