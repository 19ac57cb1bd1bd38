package kiosk.service.listener;

/**
 * Callback for simple checks that returns a boolean
 *
 */

public interface BooleanListener {

    /**
     * Receives the outcome of a simple yes or no check.
     */
    void onResult(boolean result);

}
