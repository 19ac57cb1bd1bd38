/*
 * Keeps a single account in an encrypted preference store named "user": key "u" holds the user id,
 * "p" the password, "mt" the login time in milliseconds, and keys prefixed "x-" the info fields.
 * Every call that names a user is checked against the stored id, so only that one account can be
 * read or changed. login writes the credentials, logout and removeAccount call clear2 on the
 * store, and getInfo rebuilds an AccountInfo from the stored keys. All public methods except
 * getAccounts are synchronized on this instance.
 */
package jp.co.valvilio.sdtd.user.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.NotLoggedInException;
import app.securestore.EncryptedPrefs;
import app.securestore.Logger;

final class AccountServiceImpl implements AccountService {

    private static final Logger LOGGER = new Logger("Account");

    private final EncryptedPrefs user;

    AccountServiceImpl(Context context) {
        user = new EncryptedPrefs(context, "user");
    }

    /**
     * The only account that exists is the one whose id is stored under "u"; any other id, or no
     * stored id, throws AccountNotFoundException.
     */
    private void checkAccountExists(String userId) throws AccountNotFoundException {
        String currentUserId = currentUserId();
        if (currentUserId == null || !currentUserId.equals(userId)) {
            throw new AccountNotFoundException("Account not found: " + userId);
        }
    }

    @Override
    public List<AccountInfo> getAccounts(Collection<String> infoKeys) throws AuthException {
        LOGGER.debug("#getAccounts(fields:", infoKeys, ")");
        String u = user.get("u", null);
        // No stored id means no account and an empty list; otherwise the list has exactly one
        // entry, built by getInfo for the stored id.
        if (u == null) {
            return Collections.emptyList();
        }
        AccountInfo accountInfo = getInfo(u, infoKeys);
        List<AccountInfo> infoList = new ArrayList<>(1);
        infoList.add(accountInfo);
        return infoList;
    }

    @Override
    public synchronized AccountInfo getInfo(String userId, Collection<String> infoKeys) throws AuthException {
        checkAccountExists(userId);
        Set<String> keys = user.keys();
        Map<String, String> info = new HashMap<>(keys.size());
        // Only "x-" keys become info fields, with the prefix removed, e.g. "x-nick" becomes
        // "nick"; keys whose value reads back as null are skipped.
        for (String key : keys) {
            if (key.startsWith("x-")) {
                String value = user.get(key, null);
                if (value != null) {
                    info.put(key.substring(2), value);
                }
            }
        }
        // A missing or unparseable "mt" leaves lastModified at 0 instead of failing the call.
        long lastModified = 0;
        try {
            String lastModifiedStr = user.get("mt", null);
            if (lastModifiedStr != null) {
                lastModified = Long.parseLong(lastModifiedStr);
            }
        } catch (NumberFormatException ignored) {
        }
        String password = user.get("p", null);
        return new PasswordAccountInfo(userId, password, info, lastModified);
    }

    @Override
    public synchronized String getPassword(String userId) throws AuthException {
        checkAccountExists(userId);
        return user.get("p", null);
    }

    public synchronized boolean isLoggedIn(String userId) {
        LOGGER.debug("#isLoggedIn(userId:", userId, ")");
        String currentUserId = currentUserId();
        // Logged in requires both a matching stored id and a stored password; an id without a
        // password counts as logged out.
        return currentUserId != null && currentUserId.equals(userId) && user.get("p", null) != null;
    }

    @Override
    public synchronized void login(String userId, String password) throws AuthException {
        LOGGER.debug("#login(userId:", userId, ", password:", password != null ? "#########" : null, ")");
        String currentUserId = currentUserId();
        boolean loggedIn = currentUserId != null;
        // otherUser is true when the stored id equals the requested one, so the current user is
        // logged out only when a different user logs in. The nested logout takes the same lock
        // again, which Java's reentrant monitors allow.
        boolean otherUser = loggedIn && userId.equals(currentUserId);
        if (loggedIn && !otherUser) {
            // Log out current user
            logout(currentUserId);
        }
        // Passing null reuses whatever password is stored; with none stored the login fails.
        if (password == null) {
            // Keep using the existing password, if any
            password = user.get("p", null);
        }
        if (password == null) {
            throw new NotLoggedInException("No password provided");
        }
        // Try saving the currently provided info.
        boolean success = user.put("p", password)
                && user.put("u", userId)
                && user.put("mt", String.valueOf(System.currentTimeMillis()));
        if (!success) {
            user.clear2();
            throw new NotLoggedInException("Could not persist credentials");
        }
    }

    @Override
    public synchronized void logout(String userId) {
        LOGGER.debug("#logout(userId:", userId, ")");
        // Ids other than the logged-in one are ignored, so the call does nothing for them.
        if (isLoggedIn(userId)) {
            user.clear2();
        }
    }

    @Override
    public synchronized void removeAccount(String userId) {
        LOGGER.debug("#removeAccount(userId:", userId, ")");
        // Removal delegates to logout, so it also does nothing unless userId is the logged-in
        // account.
        logout(userId);
    }

    @Override
    public synchronized void setInfo(String userId, Map<String, String> info) throws AuthException {
        checkAccountExists(userId);
        // Each entry is stored under "x-" plus its key, the prefix getInfo strips, so keys written
        // here read back unchanged.
        for (Map.Entry<String, String> entry : info.entrySet()) {
            user.put("x-" + entry.getKey(), entry.getValue());
        }
    }

    private String currentUserId() {
        return user.get("u", null);
    }

    /**
     * Account snapshot that also carries the stored password. Equality needs equal passwords,
     * while hashCode reuses the base hash, which stays consistent because equal objects already
     * agree on the base fields.
     */
    private static class PasswordAccountInfo extends AccountInfo {

        final String password;

        PasswordAccountInfo(String userId, String password, Map<String, String> infoFields, long lastModified) {
            super(userId, infoFields, lastModified);
            this.password = password;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass()
                    && super.equals(o)
                    && this.password.equals(((PasswordAccountInfo) o).getPassword2());
        }

        public String getPassword2() {
            return password;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

    }

}
