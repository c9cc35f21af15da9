package futures

import app.worker.BaseFuture
import app.worker.ExecutingFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/** A future completed from outside ([BaseFuture]), which can also follow any [ExecutingFuture]. */
open class SettableResult : BaseFuture() {
    /** This future takes [future]'s outcome once that is done. */
    fun setFuture(future: ExecutingFuture) {
        future.execute({
            try {
                set(future.get())
            } catch (e: ExecutionException) {
                setException(e.cause ?: e)
            } catch (e: CancellationException) {
                cancel(false)
            }
        }, Runnable::run)
    }
}
