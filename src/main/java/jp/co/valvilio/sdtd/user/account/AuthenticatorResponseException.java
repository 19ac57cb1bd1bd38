/*
 * Auth failure that carries the package name and version of the authenticator that responded, and
 * prints both beside the message in toString.
 */
package jp.co.valvilio.sdtd.user.account;

import java.util.Locale;

import jp.co.valvilio.sdtd.user.AuthException;

@Deprecated
public class AuthenticatorResponseException extends AuthException {

    private static final long serialVersionUID = 1L;

    private String authenticatorPackageName;
    private String authenticatorVersion;

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the output independent of the device locale, in the shape "message
        // (authenticator: package vversion)".
        return String.format(Locale.ENGLISH, "%s (authenticator: %s v%s)",
                getMessage(), getAuthenticatorPackageName(), getAuthenticatorVersion());
    }

    public String getAuthenticatorPackageName() {
        return authenticatorPackageName;
    }

    public String getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    protected AuthenticatorResponseException() {
        super(null);
    }

}
