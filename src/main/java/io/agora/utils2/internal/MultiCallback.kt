package io.agora.utils2.internal

import android.util.Log
import android.view.WindowInsets
import android.window.OnBackInvokedDispatcher

import channel.EventSink
import channel.MethodCall
import channel.MethodCallHandler

import collect.ListConverter

import com.google.firebase.sessions.FirebaseSessionsRegistrar

import components.ComponentCreator
import components.ComponentLookup

import functions.ValueFunction

import java.util.TimeZone

import model.ItemSource

import replies.MethodReply

import sessions.SessionComponent
import sessions.SessionEvent
import sessions.SessionEventCodec

import transport.FailureCallback
import transport.PayloadTransformer

/**
 * Implements several single-method callback interfaces; [kind] selects which behaviour is used.
 */
@Suppress("unused")
class MultiCallback(@JvmField val kind: Int) : MethodCallHandler, PayloadTransformer, ValueFunction, FailureCallback, ComponentCreator {

    /**
     * Ignores the component and fixes kind at 14, so apply encodes session events and create goes to
     * FirebaseSessionsRegistrar.a.
     */
    constructor(component: SessionComponent) : this(14)

    /**
     * Only "getTimeZone" gets a value, the default zone ID. Every other method is answered as not
     * implemented. The sink must be a MethodReply, or the cast throws.
     */
    override fun onMethodCall(call: MethodCall, result: EventSink) {
        if (call.method == "getTimeZone") {
            try {
                val timeZone = TimeZone.getDefault().id
                (result as MethodReply).success(timeZone)
            } catch (e: Exception) {
                (result as MethodReply).error("TIMEZONE_ERROR", "获取时区失败", e.message)
            }
        } else {
            (result as MethodReply).notImplemented()
        }
    }

    /**
     * Failures are dropped with no logging or rethrow.
     */
    override fun onFailure(e: Exception?) {
    }

    /**
     * When kind is 13 the input must be an ItemSource. Any other value treats the input as a
     * SessionEvent and returns the UTF-8 bytes of its encoded form, so a wrong input type throws
     * ClassCastException.
     */
    override fun apply(value: Any?): Any? {
        when (kind) {
            13 -> return ListConverter.convert((value as ItemSource).items)
            else -> {
                // 检查参数并转换为指定的类型
                val sessionEvent = value as SessionEvent
                // 编码会话事件
                val data = SessionEventCodec.encoder.encode(sessionEvent)
                Log.d("FirebaseSessions", "Session Event Type: ${sessionEvent.eventType.name}")
                // 序列化为字节数组
                return data.toByteArray(charset("UTF-8"))
            }
        }
    }

    /**
     * Only 15 selects FirebaseSessionsRegistrar.b. Every other kind, including the 14 set by the
     * secondary constructor, selects FirebaseSessionsRegistrar.a.
     */
    override fun create(container: ComponentLookup?): Any? {
        when (kind) {
            15 -> return FirebaseSessionsRegistrar.b(container)
            else -> return FirebaseSessionsRegistrar.a(container)
        }
    }

    companion object {
        @JvmStatic
        fun consumedInsets(): WindowInsets = WindowInsets.CONSUMED

        @JvmStatic
        fun backDispatcher(o: Any?): OnBackInvokedDispatcher? = o as OnBackInvokedDispatcher?
    }
}
