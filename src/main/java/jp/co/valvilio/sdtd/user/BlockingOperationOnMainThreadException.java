package jp.co.valvilio.sdtd.user;

/**
 * Thrown when a blocking sign-in call is made on the main thread.
 */
public class BlockingOperationOnMainThreadException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BlockingOperationOnMainThreadException() {
        super("Blocking operation called on the main thread");
    }
}
