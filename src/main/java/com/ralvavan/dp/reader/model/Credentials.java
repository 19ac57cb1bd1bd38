/*
 * Serializable holder for a login string and a crypted login string; both are set through setters,
 * but only the crypted value can be read back.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

public class Credentials implements Serializable {

    private String _login;
    private String _cryptedLogin;

    public Credentials() {
    }

    public String getCryptedLogin() {
        return _cryptedLogin;
    }

    public void setCryptedLogin(String mCryptedLogin) {
        this._cryptedLogin = mCryptedLogin;
    }

    public void setLogin(String login) {
        this._login = login;
    }

}
