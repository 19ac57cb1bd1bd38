package callback;

/**
 * Base callback through which any data load reports a failure message.
 */
public interface ErrorCallback {

    /**
     * Handle data loading error
     *
     * @param message error message
     */
    void error(String message);
}
