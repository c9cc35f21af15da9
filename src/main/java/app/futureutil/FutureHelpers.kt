package app.futureutil

import app.concurrent.FutureResults
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

object FutureHelpers {
    /** The result of a future that must already be done. */
    @JvmStatic
    @Throws(ExecutionException::class)
    fun getDone(future: Future<*>): Any? {
        check(future.isDone) { "Future was expected to be done: $future" }
        return FutureResults.getUninterruptibly(future)
    }
}
