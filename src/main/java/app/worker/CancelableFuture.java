/*
 * Reports cancellation only when the shared value holds a CancelledState.
 */
package app.worker;

public final class CancelableFuture extends BaseFuture implements TrustedFuture {

    @Override
    public final boolean isCancelled() {
        return this.value instanceof CancelledState;
    }
}
