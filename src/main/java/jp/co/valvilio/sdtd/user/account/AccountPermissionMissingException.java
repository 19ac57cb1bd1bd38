package jp.co.valvilio.sdtd.user.account;

import jp.co.valvilio.sdtd.user.AuthException;

/**
 * Indicates that the user did not grant the necessary permission for the current operation.
 */
@Deprecated
public class AccountPermissionMissingException extends AuthException {

    private static final long serialVersionUID = 1L;
    /**
     * Never assigned here, so it stays null.
     */
    private String permission;

    /**
     * Protected with a null message, so instances come only from subclasses or this package.
     */
    protected AccountPermissionMissingException() {
        super(null);
    }

}
