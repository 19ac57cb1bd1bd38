package callback;

/**
 * Hands one loaded result to its caller (the local sync providers' callbacks).
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
