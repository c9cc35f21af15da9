package futures

import app.worker.ExecutingFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** A future completed from outside: with a value, an exception, another future's outcome, or cancelled. */
open class SettableResult : ExecutingFuture {
    /** The outcome once done: the value, a [Failure] or a [CancelledState]. */
    @JvmField @Volatile var value: Any? = null
    private val done = CountDownLatch(1)
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    class Failure(@JvmField val exception: Throwable)

    fun set(result: Any?): Boolean = complete(result)

    fun setException(exception: Throwable): Boolean = complete(Failure(exception))

    /** Completes this future with [future]'s outcome once that one is done. */
    fun setFuture(future: ExecutingFuture): Boolean {
        if (isDone) return false
        future.execute({
            complete(
                try {
                    future.get()
                } catch (e: ExecutionException) {
                    Failure(e.cause ?: e)
                } catch (e: CancellationException) {
                    CancelledState(false)
                }
            )
        }, Executor { it.run() })
        return true
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = complete(CancelledState(mayInterruptIfRunning))

    override fun isCancelled(): Boolean = value is CancelledState

    override fun isDone(): Boolean = done.count == 0L

    override fun get(): Any? {
        done.await()
        return outcome()
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        if (!done.await(timeout, unit)) throw TimeoutException()
        return outcome()
    }

    override fun execute(listener: Runnable, executor: Executor) {
        synchronized(listeners) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    private fun outcome(): Any? {
        val outcome = value
        if (outcome is CancelledState) throw CancellationException("cancelled")
        if (outcome is Failure) throw ExecutionException(outcome.exception)
        return outcome
    }

    private fun complete(outcome: Any?): Boolean {
        val toRun: List<Pair<Runnable, Executor>>
        synchronized(listeners) {
            if (isDone) return false
            value = outcome
            done.countDown()
            toRun = ArrayList(listeners)
            listeners.clear()
        }
        toRun.forEach { (listener, executor) -> executor.execute(listener) }
        return true
    }
}
