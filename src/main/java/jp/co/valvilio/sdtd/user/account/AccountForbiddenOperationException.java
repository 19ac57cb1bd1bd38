/*
 * Auth exception with a null message, created only by subclasses or same-package code through its
 * protected constructor.
 */
package jp.co.valvilio.sdtd.user.account;

import jp.co.valvilio.sdtd.user.AuthException;

@Deprecated
public class AccountForbiddenOperationException extends AuthException {

    private static final long serialVersionUID = 1L;

    protected AccountForbiddenOperationException() {
        super(null);
    }

}
