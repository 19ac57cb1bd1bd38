package login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the login flag and user ID in a private SharedPreferences file under the keys "loggedIn"
 * and "userId".
 */
final class SharedPrefsLoginState implements LoginStateStore {

    private final SharedPreferences prefs;
    
    SharedPrefsLoginState(Context context) {
        this.prefs = context.getSharedPreferences("jp.co.valvilio.sdtd.user.login_state", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isLoggedIn() {
        // Returns false when the flag has never been written.
        return prefs.getBoolean("loggedIn", false);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void setLoggedIn(boolean loggedIn) {
        // commit() writes to disk synchronously before returning, so the next read sees the new
        // value.
        prefs.edit().putBoolean("loggedIn", loggedIn).commit();
    }

    @Override
    public String getUserId() {
        // Returns null until setUserId has stored an ID.
        return prefs.getString("userId", null);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void setUserId(String userID) {
        prefs.edit().putString("userId", userID).commit();
    }
}
