/*
 * Holds one outcome in value, which moves at most once from null to a result, a FailedState or a
 * CancelledState under the object's monitor. complete stores the outcome, wakes waiting get
 * callers, runs afterDone and then the queued listeners. execute queues a listener while the
 * future is pending, or runs it at once when it is done. get decodes the stored value and throws
 * for failure or cancellation.
 */
package app.worker;

import app.futureaccess.FailureAccess;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed once by set, setException, setFuture or cancel; listeners run on their executors when it is done.
 */
public class BaseFuture implements ExecutingFuture, FailureAccess {
    /**
     * The sentinel lets a null result be stored while null in value still means pending; outcome
     * maps it back to null.
     */
    private static final Object NULL = new Object();

    /** Null while pending; then the result (NULL for a null one), a FailedState or a CancelledState. */
    public volatile Object value;
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    /** Runs once the outcome is stored, before the listeners. */
    protected void afterDone() {
    }

    public boolean set(Object result) {
        return complete(result == null ? NULL : result);
    }

    public boolean setException(Throwable failure) {
        return complete(new FailedState(failure));
    }

    /** This future takes the outcome of other once that is done. */
    public void setFuture(BaseFuture other) {
        // The listener runs on the thread that completes other and copies its raw value, so a
        // failure or cancellation carries over unchanged; if this future is already done, complete
        // just returns false.
        other.execute(() -> complete(other.value), Runnable::run);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new CancelledState());
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelledState;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            while (value == null) wait();
        }
        return outcome();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (value == null) {
                // The wait is measured against a fixed deadline, so an early wakeup only shortens
                // what is left; for example, a 2 s timeout woken after 0.5 s waits the remaining
                // 1.5 s.
                long left = deadline - System.nanoTime();
                if (left <= 0) throw new TimeoutException();
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return outcome();
    }

    @Override
    public void execute(Runnable listener, Executor executor) {
        synchronized (this) {
            if (value == null) {
                // The check and the add share the lock with complete, so a listener is either
                // queued before the value is set or run directly afterwards, never both.
                listeners.add(() -> executor.execute(listener));
                return;
            }
        }
        executor.execute(listener);
    }

    private Object outcome() throws ExecutionException {
        Object done = value;
        if (done instanceof CancelledState) throw new CancellationException("Task was cancelled.");
        if (done instanceof FailedState) throw new ExecutionException(((FailedState) done).exception);
        return done == NULL ? null : done;
    }

    private boolean complete(Object outcome) {
        synchronized (this) {
            if (value != null) return false;
            value = outcome;
            notifyAll();
        }
        // These run outside the lock; execute adds only while value is null, so no listener can be
        // added to the list after this point.
        afterDone();
        for (Runnable listener : listeners) listener.run();
        listeners.clear();
        return true;
    }
}
