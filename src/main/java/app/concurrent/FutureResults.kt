package app.concurrent

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

object FutureResults {
    /** Waits for [future]'s result, going on through interrupts, which are kept for the caller. */
    @JvmStatic
    @Throws(ExecutionException::class)
    fun getUninterruptibly(future: Future<*>): Any? {
        var interrupted = false
        try {
            while (true) {
                try {
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }
}
