package jp.co.valvilio.sdtd.user;

/**
 * Thrown when an operation needs a logged-in user and no usable credentials are stored.
 */
public class NotLoggedInException extends AuthException {

    private static final long serialVersionUID = 1L;

    public NotLoggedInException() {
        super("Not logged in");
    }

    public NotLoggedInException(String message) {
        super(message);
    }

    public NotLoggedInException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
