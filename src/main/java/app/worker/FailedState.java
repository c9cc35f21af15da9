package app.worker;

/** The value of a BaseFuture that failed: the throwable it failed with. */
public final class FailedState {
    public final Throwable exception;

    public FailedState(Throwable exception) {
        this.exception = exception;
    }
}
