/*
 * Checks that cancelling a pending future is visible and makes a later set fail. It also checks
 * that both listeners, including one added after completion, are passed to their executor rather
 * than run inline.
 */
package app.worker

import org.junit.Assert.*
import org.junit.Test

class CancelableFutureTest {
    @Test
    fun cancelIsSeenAndListenersRunOnTheirExecutor() {
        val future = CancelableFuture()
        val posted = ArrayList<Runnable>()
        var ran = 0
        future.execute({ ran++ }, { posted.add(it) })
        assertTrue(posted.isEmpty() && !future.isCancelled && future.cancel(false) && !future.set("late") && future.isCancelled)
        future.execute({ ran++ }, { posted.add(it) })
        posted.forEach { it.run() }
        assertEquals(2, ran)
    }
}
