package billing;

/**
 * Callback without arguments.
 * @deprecated
 */
@Deprecated
public interface LegacyCallback {
    /**
     * Called when the operation completes; it carries no result.
     */
    void onComplete();
}
