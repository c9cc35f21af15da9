package app.worker

import org.junit.Assert.*
import org.junit.Test
import java.util.concurrent.CancellationException

class CancelableFutureTest {
    @Test
    fun cancelIsSeenAndListenersRunOnTheirExecutor() {
        val future = CancelableFuture()
        val posted = ArrayList<Runnable>()
        var ran = 0
        future.execute({ ran++ }, { posted.add(it) })
        assertTrue(posted.isEmpty() && !future.isCancelled)
        assertTrue(future.cancel(false))
        assertFalse(future.set("late"))
        assertTrue(future.isCancelled)
        future.execute({ ran++ }, { posted.add(it) })
        posted.forEach { it.run() }
        assertEquals(2, ran)
        assertThrows(CancellationException::class.java) { future.get() }
    }
}
