/*
 * Runs one authentication at a time and passes its result to every caller who asked in the
 * meantime. With no session token it connects with the stored account, or anonymously when that
 * account is invalid; with a token it refreshes app metadata instead. Results go through a wrapper
 * that may clear state and call authenticate again before the waiting callers are answered. The
 * authenticating flag and the pending list are guarded by lock.
 */
package app.account;

import android.text.TextUtils;
import android.util.Log;

import app.callback2.ResultCallback;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {

    private static final String TAG = "j";

    private final ConnectionManager connectionManager;
    private final AuthApi authApi;

    /**
     * True from the first authenticate call until its final result is delivered. While it is true,
     * new callers are queued instead of sending a request.
     */
    private boolean authenticating;
    private final List<ResultCallback<Void>> pendingCallbacks;
    private final Object lock = new Object();

    public LoginManager(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
        this.authApi = new AuthApi(connectionManager);
        this.pendingCallbacks = new ArrayList<>();
    }

    // Methods

    public void authenticate(final ResultCallback<Void> callback) {

        // Check and set happen under one lock so two concurrent callers cannot both start a
        // request.
        synchronized(lock) {
            if (isAuthenticating()) {
                pendingCallbacks.add(callback);
                return;
            } else {
                authenticating = true;
            }
        }

        // Only a failed metadata refresh is retried, once, by a full connect.
        final boolean refreshing = isLoggedIn();
        ResultCallback<Void> authCallback = new ResultCallback<Void>() {
            @Override
            public void onResult(Void v, int statusCode, ConnectionError conError) {
                Log.e(TAG, "error: " + conError);
                // With the token cleared, isLoggedIn is false, so the retry takes a connect path
                // rather than the refresh.
                if (conError.getType() == ConnectionError.ConnectionErrorType.BadLoginError && (connectionManager.getUserData().isAccountValid() || connectionManager.isRememberUser())) {
                    // If the stored account cannot be verified, clear session stored token and try to connect anonymously
                    connectionManager.getUserData().clearSession();

                    // Relaunch the access
                    synchronized (lock) {
                        // The flag is cleared before retrying so the recursive call starts a new
                        // request instead of queueing itself. Callers already pending stay queued
                        // for the retry's result.
                        authenticating = false;
                    }
                    authenticate(callback);
                } else if (conError.getType() == ConnectionError.ConnectionErrorType.NoServerConnectionError && refreshing) {
                    // If we can't reach server, drop the session and retry
                    logout();
                    synchronized (lock) {
                        authenticating = false;
                    }
                    // The retry connects with no session, so its unreachable-server result is delivered.
                    authenticate(callback);
                } else {
                    List<ResultCallback<Void>> pending;
                    synchronized(lock) {
                        authenticating = false;
                        // The pending list is copied and emptied inside the lock, and callbacks
                        // run after the lock is released.
                        pending = new ArrayList<>(pendingCallbacks);
                        pendingCallbacks.clear();
                    }
                    // The original caller is answered first, then queued callers in arrival order,
                    // all with the same result.
                    callback.onResult(v, statusCode, conError);
                    for (ResultCallback<Void> pendingCallback : pending) {
                        pendingCallback.onResult(v, statusCode, conError);
                    }
                }
            }
        };

        if (!isLoggedIn()) {
            if (connectionManager.getUserData().isAccountValid()) {
                authApi.connectStoredAccount(authCallback);
            } else {
                authApi.connectAnonymously(authCallback);
            }
        } else {
            authApi.requestAppMetadata(authCallback);
        }
    }

    public void logout() {
        // Logging out only empties the session token and saves; the stored account remains.
        connectionManager.getUserData().setSessionToken("");
        connectionManager.getUserData().savePreferences();
    }

    // Getters

    public String getSessionSearchToken() {
        return connectionManager.getUserData().getSessionSearchToken();
    }

    public String getSessionToken() {
        return connectionManager.getUserData().getSessionToken();
    }

    public boolean isLoggedIn() {
        // Logged in means the stored session token is neither null nor empty.
        return !TextUtils.isEmpty(connectionManager.getUserData().getSessionToken());
    }

    public boolean isAuthenticating() {
        return authenticating;
    }


}
