package scheduling

import app.worker.ExecutingFuture
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

/** The outcome of one job: true when it wants to be rescheduled. */
class JobCallback : CompletableFuture<Any?>(), ExecutingFuture {
    override fun execute(listener: Runnable, executor: Executor) {
        whenCompleteAsync({ _, _ -> listener.run() }, executor)
    }
}
