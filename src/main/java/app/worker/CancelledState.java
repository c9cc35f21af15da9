package app.worker;

import app.workfuture.CancelledMarker;

/** The value of a BaseFuture that was cancelled. */
public final class CancelledState extends CancelledMarker {
}
