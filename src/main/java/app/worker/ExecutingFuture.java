package app.worker;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A {@code Future} that accepts a listener together with the executor to run it on.
 */
public interface ExecutingFuture extends Future {
    /**
     * The listener is run on the given executor, not necessarily the calling thread.
     */
    void execute(Runnable listener, Executor executor);
}
