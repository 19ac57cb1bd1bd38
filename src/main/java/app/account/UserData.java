/*
 * Keeps the signed-in account, session tokens and subscribed titles in memory and mirrors them to
 * the "AccountPref" preferences file. On construction it first moves credentials from legacy keys
 * to V2 keys, and reads stored values only when RememberUserDatas is true, which is the default.
 * Credentials go through SecurePrefs; other values are stored plainly. Setters change memory only,
 * and savePreferences writes the whole state through one editor.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.crypto.SecurePrefs;

import com.ralvavan.dp.connection.model.ConnectionAccount;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Various data related to internal user connection
 */
public final class UserData {

    private final SharedPreferences preferences;

    private String sessionToken = "";
    private String sessionSearchToken = "";
    private List<String> subscribedTitles = new ArrayList<String>();

    // Device/account login
    private ConnectionAccount account;

    // Preference option
    private boolean rememberUserData;


    UserData(Context context) {
        preferences = context.getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
        loadPreferences();
    }

    private void loadPreferences() {
        // Necessary for persistent user connection
        rememberUserData = preferences.getBoolean("RememberUserDatas", true);

        // With remembering off, a placeholder account replaces any stored one and the session
        // token starts empty.
        if (rememberUserData) {
            loadAccount();

            sessionToken = preferences.getString("UserSessionToken", "");
            sessionSearchToken = preferences.getString("UserSessionSearchToken", "");

            loadSubscribedTitles();
        } else {
            account = new ConnectionAccount("", "", ConnectionAccount.ConnectionType2.AvePublishingType, "");

            sessionToken = "";
            subscribedTitles.clear();
        }
    }

    private void loadAccount() {

        // Migration runs first so that, when only legacy keys exist, the V2 keys read below are
        // already filled from them.
        migrateLegacyCredentials(preferences);

        String mail = "", password = "";
        // If decryption throws, values read so far are kept and the rest stay empty: a failed
        // password read leaves the decrypted mail with an empty password.
        try {
            mail = SecurePrefs.getDecryptedString(preferences, "UserMailKeyV2");
            password = SecurePrefs.getDecryptedString(preferences, "PasswordKeyV2");
        } catch (Exception e) {
            Log.e("UserData", "Error while loading account", e);
        }

        // When absent, the type comes from an empty key, the SAML flag is false and the metadata
        // is an empty string.
        ConnectionAccount.ConnectionType2 type = ConnectionAccount.ConnectionType2.fromKey(preferences.getString("ConnectionType", ""));
        boolean isSamlType = preferences.getBoolean("IsSamlConnection", false);
        String metadatas = preferences.getString("Metadatas", "");

        account = new ConnectionAccount(mail, password, type, isSamlType, metadatas);
    }

    private void loadSubscribedTitles() {
        String subscreibedProducts = preferences.getString("SubscribedTitlesKey", null);
        if (subscreibedProducts != null) {
            List<String> subscribedTitles = JsonUtils.createListFromJsonArray(subscreibedProducts);
            this.subscribedTitles.clear();
            this.subscribedTitles.addAll(subscribedTitles);
        }
    }

    private void migrateLegacyCredentials(SharedPreferences preferences) {
        // Move credentials from the legacy keys to the V2 keys
        if (!preferences.contains("UserMailKeyV2")) {

            // Runs only while the V2 mail key is missing, so once that key exists the legacy keys
            // are not read.
            SharedPreferences.Editor editor = preferences.edit();

            String mail = null, password = null;

            try {
                String legacyMail = SecurePrefs.getDecryptedString(preferences, "UserMailKey");
                password = SecurePrefs.getDecryptedString(preferences, "PasswordKey");
                // Mail is taken only after the password read succeeds, so a failure on either read
                // leaves both null.
                mail = legacyMail;
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "UserData", "Error : ", e);
            }

            // Store in the V2 keys
            try {
                // The V2 keys are written even when the legacy read failed, using the null values.
                SecurePrefs.putEncryptedString(editor, "UserMailKeyV2", mail);
                SecurePrefs.putEncryptedString(editor, "PasswordKeyV2", password);
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "UserData", "Error : ", e);
            }

            // Remove old in same step in a single transition
            if (preferences.contains("UserMailKey")) {
                // The removals share the editor with the V2 writes and are committed together and
                // synchronously, so loadAccount reads the new keys right afterwards.
                editor.remove("UserMailKey");
            }

            if (preferences.contains("PasswordKey")) {
                editor.remove("PasswordKey");
            }

            // Store in preferences v2
            editor.commit();
        }
    }

    private void saveAccount(SharedPreferences.Editor editor) {

        String mail = account.getMail();
        String password = account.getPassword();

        try {
            // A null mail or password is saved as an empty string.
            SecurePrefs.putEncryptedString(editor, "UserMailKeyV2", mail != null ? mail : "");
            SecurePrefs.putEncryptedString(editor, "PasswordKeyV2", password != null ? password : "");
        } catch (Exception e) {
            Log.e("UserData", "Error while saving account", e);
        }

        editor.putString("ConnectionType", account.getConnectionType().getKey());
        editor.putBoolean("IsSamlConnection", account.isOverride());
        editor.putString("Metadatas", account.getMetadata());
    }

    public final void clearSession() {
        // Resets the account, session token and titles and persists them at once; the search token
        // is kept.
        account = new ConnectionAccount();
        sessionToken = "";
        subscribedTitles.clear();

        savePreferences();
    }

    public final void savePreferences() {
        SharedPreferences.Editor editor = preferences.edit();

        // Account fields, tokens, the remember flag and titles all go through one editor, and
        // apply writes them asynchronously.
        saveAccount(editor);

        editor.putString("UserSessionToken", sessionToken);
        editor.putString("UserSessionSearchToken", sessionSearchToken);
        editor.putBoolean("RememberUserDatas", rememberUserData);

        // Titles are stored as a JSON array string such as ["a","b"] and read back by
        // loadSubscribedTitles.
        editor.putString("SubscribedTitlesKey", new JSONArray(subscribedTitles).toString());

        editor.apply();
    }

    public void saveSearchToken() {
        // Writes only the search token; other unsaved changes stay in memory only.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("UserSessionSearchToken", sessionSearchToken);
        editor.apply();
    }


    // Mutators

    public void setSubscribed(String titleReference, boolean isSubscribed) {
        // True adds the title once; false empties the whole list. Neither case saves.
        if (isSubscribed && !subscribedTitles.contains(titleReference)) {
            subscribedTitles.add(titleReference);
        } else if (!isSubscribed) {
            subscribedTitles.clear();
        }
    }



    // Getters

    public final ConnectionAccount getAccount() {
        return account;
    }

    public String getSessionSearchToken() {
        return sessionSearchToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public List<String> getSubscribedTitles() {
        // Returns the live list, so changes a caller makes reach the next savePreferences.
        return subscribedTitles;
    }

    public final boolean isAccountValid() {
        // Validity is whatever ConnectionAccount.hasCredentials reports for the current account.
        return account.hasCredentials();
    }

    // Helpers

    final void setAccount(ConnectionAccount connectionAccount) {
        // Like setSessionToken, this changes memory only; callers call savePreferences to persist.
        this.account = connectionAccount;
    }


    public void setSessionSearchToken(String sessionSearchToken) {
        this.sessionSearchToken = sessionSearchToken;
    }

    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    @Override
    public String toString() {
        return "UserData{" +
                "_account={" + account + '}' +
                ", _sessionToken='" + sessionToken + '\'' +
                ", _sessionSearchToken='" + sessionSearchToken + '\'' +
                ", _subscribedProducts=" + subscribedTitles +
                ", _isPersistent=" + rememberUserData +
                '}';
    }
}
