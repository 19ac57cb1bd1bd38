package app.restore;

/**
 * Restore outcome categories.
 */
public enum RestoreResult {
    /**
     * Restore succeeded.
     */
    NO_ERROR,
    /**
     * There were no purchases to restore.
     */
    NOTHING_TO_RESTORE,
    /**
     * Any other failure.
     */
    GENERIC_ERROR
}
