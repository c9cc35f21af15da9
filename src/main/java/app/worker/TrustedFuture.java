package app.worker;

/** Marks a BaseFuture whose state may be read directly. */
public interface TrustedFuture {
}
