package billing;

/**
 * Receives a single result object from the billing library.
 */
public interface ResultListener {
    /**
     * Called once with the result object of a billing operation.
     */
    void onResult(com.android.billingclient.api.g_2 result);
}
