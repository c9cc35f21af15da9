/*
 * Static precondition helpers that throw IllegalArgumentException or NullPointerException, plus an
 * executor that runs each callback directly on the calling thread.
 */
package app.util;

import java.util.concurrent.Executor;

/** Argument and state checks. */
public final class Checks {
    /** Runs callbacks on the calling thread. */
    public static final Executor CALLBACK_EXECUTOR = Runnable::run;

    private Checks() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the value unchanged, so it can be checked inline.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
