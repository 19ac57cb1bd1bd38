package jp.co.valvilio.sdtd.user.account;

import jp.co.valvilio.sdtd.user.AuthException;

/**
 * This exception is thrown when attempting to retrieve an account that cannot be found.
 */
public class AccountNotFoundException extends AuthException {

    private static final long serialVersionUID = 1L;

    /**
     * The no-argument form supplies a fixed message so the exception is never thrown without text.
     */
    public AccountNotFoundException() {
        super("Account does not exist");
    }

    public AccountNotFoundException(String message) {
        super(message);
    }

}
