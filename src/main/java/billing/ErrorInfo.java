/*
 * Pairs a billing response code with a debug message, both fixed at construction.
 */
package billing;

public final class ErrorInfo {
    private final int responseCode;
    private final String debugMessage;

    public ErrorInfo(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
