/*
 * Contract for a store of user accounts: listing and reading accounts with their info fields,
 * writing info fields, reading a password, logging in and out, and removing an account, with
 * failures declared as AuthException.
 */
package jp.co.valvilio.sdtd.user.account;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.sdtd.user.AuthException;

public interface AccountService {

    List<AccountInfo> getAccounts(Collection<String> infoKeys) throws AuthException;

    AccountInfo getInfo(String userId, Collection<String> infoKeys) throws AuthException;

    void setInfo(String userId, Map<String, String> info) throws AuthException;

    String getPassword(String userId) throws AuthException;

    void login(String userId, String password) throws AuthException;

    void logout(String userId) throws AuthException;

    void removeAccount(String userId) throws AuthException;

}
