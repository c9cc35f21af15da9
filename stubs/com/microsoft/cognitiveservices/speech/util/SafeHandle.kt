// Stand-in for the speech SDK's native handles: the native library can't be had, so a handle is a number under
// which the object it stands for is kept until the handle is closed.
package com.microsoft.cognitiveservices.speech.util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class SafeHandle(target: Any) : AutoCloseable {
    private val number = next.incrementAndGet()

    init {
        live[number] = target
    }

    fun getValue() = number

    override fun close() {
        live.remove(number)
    }

    companion object {
        /** The result code of a call on a closed handle. */
        const val INVALID_HANDLE = 0x21L
        private val next = AtomicLong()
        private val live = ConcurrentHashMap<Long, Any>()

        /** The object kept under [value], or null once its handle is closed. */
        @JvmStatic
        fun find(value: Long): Any? = live[value]

        /** Runs [call] with the objects kept under [handles], or answers INVALID_HANDLE when one is closed. */
        @JvmStatic
        fun call(vararg handles: Long, call: (List<Any>) -> Unit): Long {
            val targets = handles.map { live[it] ?: return INVALID_HANDLE }
            call(targets)
            return 0
        }

        /** Keeps [value] under a new handle number that [out] gets. */
        @JvmStatic
        fun keep(value: Any, out: IntRef) {
            out.value = SafeHandle(value).number
        }

        /** Takes the object kept under [value] away. */
        @JvmStatic
        fun take(value: Long): Any? = live.remove(value)
    }
}
