package jp.co.valvilio.sdtd.user;

/**
 * Base of the account SDK's checked exceptions (account, login and fingerprint failures).
 */
public class AuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthException(String message) {
        super(message);
    }
}
