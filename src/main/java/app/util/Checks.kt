package app.util

import java.util.concurrent.Executor

object Checks {
    /** Runs callbacks on the calling thread. */
    @JvmField val CALLBACK_EXECUTOR = Executor { it.run() }

    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw NullPointerException(message)
}
