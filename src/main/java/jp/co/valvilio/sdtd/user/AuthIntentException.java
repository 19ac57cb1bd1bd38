package jp.co.valvilio.sdtd.user;

import android.content.Intent;

/**
 * Indicates that an Intent is required to either login or
 * complete the authentication process.
 */
public class AuthIntentException extends AuthException {

    /**
     * The Intent is never assigned in this class, so getIntent returns null unless a subclass sets
     * it.
     */
    private static final long serialVersionUID = 1L;
    private Intent intent;

    /**
     * Gets the Intent that needs to be started.
     *
     * @return intent to be started
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * Protected with a null message, so instances come only from subclasses in this package or
     * from subclasses elsewhere.
     */
    protected AuthIntentException() {
        super(null);
    }
}
