package app.worker;

/** Gets the outcome of a future: its result, or the throwable it failed with. */
public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Throwable failure);
}
