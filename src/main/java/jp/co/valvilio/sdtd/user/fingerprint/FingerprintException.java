package jp.co.valvilio.sdtd.user.fingerprint;

/** {@link jp.co.valvilio.sdtd.user.AuthException} caused by a fingerprint scan failure */
public class FingerprintException extends jp.co.valvilio.sdtd.user.AuthException {

    /**
     * Kept at 1 so instances stay serialisation-compatible unless the field layout changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The scan's error code, carried alongside the message.
     */
    private final int errorCode;

    public FingerprintException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
