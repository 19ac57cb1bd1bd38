package app.clock;

/**
 * Allows to get current time in milliseconds.
 */
public interface Clock {
    /**
     * @return current time in milliseconds.
     */
    long now();
}
