package login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.securestore.Logger;
import app.securestore.UiUtils;
import auth.AuthProvider;
import auth.AuthToken;
import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.NotLoggedInException;
import jp.co.valvilio.sdtd.user.account.AccountNotFoundException;
import jp.co.valvilio.sdtd.user.account.AccountService;
import jp.co.valvilio.sdtd.user.auth.AuthProviderRAE;
import jp.co.valvilio.sdtd.user.internal.ReportLogger;
import jp.co.valvilio.sdtd.user.tokencache.Token;
import jp.co.valvilio.sdtd.user.tokencache.TokenCache;
import memberinfo2.NameInfo;
import memberinfo2.ProfileProvider;

/**
 * Coordinates password login, one-tap login, logout and token requests; the synchronized methods
 * share this instance's lock, so login, logout and token storage never interleave.
 */
final class LoginServiceImpl implements LoginService {

    private final Logger log = new Logger("Login");

    private Context context;
    private RequestQueue requestQueue;
    private AccountService accountStore;
    private TokenCache tokenCache;
    private LoginStateStore loginState;

    /**
     * Insertion order matters: the first registered auth type becomes the default used by login
     * and ssoLogin2.
     */
    private Map<String, AuthProvider<?>> authProviders = new LinkedHashMap<>();

    LoginServiceImpl(Context context,
        RequestQueue requestQueue,
        AccountService accountStore,
        TokenCache tokenCache) {
        // Convenience path that keeps login state in private shared preferences.
        this(context, requestQueue, accountStore, tokenCache, new SharedPrefsLoginState(context));
    }

    LoginServiceImpl(Context context,
            RequestQueue requestQueue,
            AccountService accountStore,
            TokenCache tokenCache,
            LoginStateStore loginState) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.accountStore = accountStore;
        this.tokenCache = tokenCache;
        this.loginState = loginState;
    }

    @Override
    public synchronized void login(String userId, String password) throws VolleyError, AuthException {
        // Throws when called on the main thread, because the provider calls below perform blocking
        // network requests.
        LoginUtils.assertNotOnMainThread();
        checkUsername(userId);
        // Fails fast with a NullPointerException on a null password, before any request is sent.
        password.getClass();

        // Throws IllegalArgumentException when no provider has been registered.
        String authType = getDefaultAuthType();
        AuthProvider authProvider = getAuthProvider(authType);

        try {
            //noinspection ErrorNotRethrown
            log.debug("#login(userId:", userId, ") with authType:", authType);
            log.debug("Requesting token for auth type:", authType, "auth provider:", authProvider.getClass().getSimpleName());

            // throws VolleyError, AuthException
            AuthToken authToken = authProvider.login(requestQueue, userId, password);

            // Login succeeded -> store token
            if (!userId.equals(loginState.getUserId())) {
                // Different user is logged in already -> perform logout
                log.debug("Different user already logged in \u2192 perform logout");
                performLogout(false);
            }
            // Account and login state are updated before the token is stored, so the token is
            // cached under the new user.
            accountStore.login(userId, password);
            loginState.setUserId(userId);
            loginState.setLoggedIn(true);
            // The token is cached under the ID "authType/providerId/userId".
            storeToken(authType, authProvider, userId, authToken);

            // Retrieve easyId
            String easyId = authProvider.getTrackingIdentifier(requestQueue, authToken.getToken());
            // The easyId broadcast is skipped when the provider returns null or an empty string.
            if (!TextUtils.isEmpty(easyId)) {
                sendLocalBroadcast("com.valvilio.esd.sdk.events.user.easyid", easyId, "easyid");
            }

            sendLocalBroadcast("com.valvilio.esd.sdk.events.user.login", "password", "loginMethod");
            sendGlobalBroadcast("jp.co.valvilio.sdtd.user.APP_LOGIN", userId, "userId");

            // Attempt to load user profile information and store to accountStore
            loadUserProfile(authProvider, authToken);
        } catch (VolleyError | AuthException | RuntimeException e) {
            ReportLogger.reportLoginFailure(context, "password_login", e);
            log.error("Login failed", e);
            throw e;
        }
    }

    @Override
    public synchronized void refreshToken(String userId) throws AuthException, VolleyError {
        LoginUtils.assertNotOnMainThread();
        checkUsername(userId);

        String authType = getDefaultAuthType();
        AuthProvider authProvider = getAuthProvider(authType);

        try {
            //noinspection ErrorNotRethrown
            log.debug("#ssoLogin(userId:", userId, ")");
            // One-tap login depends on the password saved by an earlier password login.
            String password = accountStore.getPassword(userId);
            if (password == null) {
                log.error("Password not set \u2192 unable to login automatically");
                throw new NotLoggedInException("No password stored for this account");
            }
            else {
                log.debug("Requesting token for auth type:", authType,
                    ", auth provider:", authProvider.getClass().getSimpleName());

                // throws VolleyError, AuthException
                AuthToken authToken = authProvider.login(requestQueue, userId, password);

                // Login succeeded -> store token
                if (!userId.equals(loginState.getUserId())) {
                    // Different user is logged in already -> perform logout
                    log.debug("Different user already logged in \u2192 perform logout");
                    performLogout(false);
                }
                // A null password is passed here, so the stored password is not overwritten.
                accountStore.login(userId, null);
                loginState.setUserId(userId);
                loginState.setLoggedIn(true);
                storeToken(authType, authProvider, userId, authToken);

                // Retrieve easyId
                String easyId = authProvider.getTrackingIdentifier(requestQueue, authToken.getToken());
                if (!TextUtils.isEmpty(easyId)) {
                    sendLocalBroadcast("com.valvilio.esd.sdk.events.user.easyid", easyId, "easyid");
                }

                sendLocalBroadcast("com.valvilio.esd.sdk.events.user.login", "one_tap_login", "loginMethod");
                sendGlobalBroadcast("jp.co.valvilio.sdtd.user.APP_LOGIN", userId, "userId");

                // Attempt to load user profile information and store to accountStore
                loadUserProfile(authProvider, authToken);
            }
        } catch (VolleyError | AuthException | RuntimeException e) {
            ReportLogger.reportLoginFailure(context, "sso_login", e);
            log.error("SSO login failed", e);
            throw e;
        }
    }

    @Override
    public synchronized void logout() throws AuthException {
        performLogout(false);
    }

    @Override
    public boolean isLoggedIn() {
        return loginState.isLoggedIn();
    }

    @Override
    public String getUserId() {
        return loginState.getUserId();
    }

    @Override
    public void registerHandler(String authType, AuthProvider<?> authProvider) {
        if (!LoginUtils.isValidAuthType(authType)) {
            throw new IllegalArgumentException("Invalid format of authType");
        }
        log.debug("#registerAuthProvider(authType:", authType, ", authProvider:", authProvider.getClass().getSimpleName(), ")");
        authProviders.put(authType, authProvider);
    }

    private boolean hasAuthProvider(String authType) {
        return authProviders.containsKey(authType);
    }

    /**
     * Unchecked cast: callers must request the T that matches the registered provider.
     */
    private <T> AuthProvider<T> getAuthProvider(String authType) {
        if (!authProviders.containsKey(authType)) {
            throw new IllegalArgumentException(String.format("No authentication provider defined for authType '%s'. Forgot to call LoginService.registerAuthProvider()?", authType));
        }
        return (AuthProvider<T>) authProviders.get(authType);
    }

    private String getDefaultAuthType() {
        if (authProviders.isEmpty()) {
            throw new IllegalArgumentException("No authentication provider defined. Forgot to call LoginService.registerAuthProvider()?");
        }
        // return first element
        return authProviders.keySet().iterator().next();
    }

    @Override
    public <T> AuthToken<T> getHandler(String authType) throws VolleyError, AuthException {
        LoginUtils.assertNotOnMainThread();
        authType.getClass();

        // Log for crash report data
        StringBuilder clog = new StringBuilder("[");
        try {
            // throws NotLoggedInException
            //noinspection ErrorNotRethrown
            log.debug("#authRequest(authType:", authType, ")");
            clog.append(authType).append("]");
            checkLoggedIn();

            clog.append(".");
            String userId = getLoggedInUserId();

            clog.append(".");
            AuthProvider<T> authProvider = getAuthProvider(authType);

            clog.append(".");
            // Locks per provider so concurrent requests for one auth type do not refresh or
            // re-authenticate twice.
            synchronized (authProvider) {
                // Lookup token

                AuthToken<T> tokenResult = null;
                String tokenId = LoginUtils.buildTokenId(authType, authProvider, userId);

                clog.append(".");

                Token token = tokenCache.getToken(tokenId);
                boolean cacheUsed = false;
                clog.append("<");
                if (token != null) {
                    log.debug("Got cached token, id:", tokenId);
                    if (!token.isExpired()) {
                        // Token valid
                        clog.append("=");
                        tokenResult = LoginUtils.createTokenResult(token, authProvider);
                        cacheUsed = true;
                    }
                    else {
                        // Token expired
                        clog.append("!");
                        log.debug("Token expired \u2192 refresh");
                        // The expired entry is dropped before the refresh, so a failed refresh
                        // leaves no stale token behind.
                        tokenCache.removeToken(token.getTokenId());

                        // Try to refresh token
                        tokenResult = refreshToken(token, authProvider);
                    }
                }
                clog.append(">");

                clog.append("{");

                boolean reauthenticated = false;
                // Reached on a cache miss or when the refresh returned null.
                if (tokenResult == null) {
                    // Acquire new token using the stored password.
                    // If no password was stored for the account, the user is logged out.

                    clog.append("!");
                    try {
                        log.debug("Require password for token request");

                        String password = accountStore.getPassword(userId);
                        if (password == null) {
                            // No password for user -> not logged in -> throw exception
                            log.error("Password not set or unable to retrieve password");
                            throw new NotLoggedInException("Password not set or unable to retrieve password.");
                        }

                        // throws VolleyError, AuthException
                        tokenResult = authProvider.login(requestQueue, userId, password);
                        reauthenticated = true;
                    } catch (AuthFailureError | NotLoggedInException | AccountNotFoundException e) {
                        // The user should be logged out.
                        clog.append("x");
                        log.error("Authentication error during token request -> force logout");
                        ReportLogger.reportLoginFailure(context, "auth_request", e);
                        performLogout(false);
                        throw new NotLoggedInException("Forced logout caused by re-authentication error", e);
                    }
                }
                clog.append("}");
                clog.append("[");

                // Tokens taken from the cache are not re-stored, which avoids cancelling them
                // through storeToken.
                if (!cacheUsed) {
                    // Either a new token has been retrieved, or the cached token was expired and got refreshed.
                    clog.append("+");
                    // Add token to cache (overrides existing cached token)
                    storeToken(authType, authProvider, userId, tokenResult);
                }
                clog.append("]");

                if (reauthenticated) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("clog", clog.toString());
                    ReportLogger.reportSadParrot(context, "authRequest did relogin", map, null);
                }
                return tokenResult;
            }
        } catch (VolleyError | AuthException | RuntimeException e) {
            log.error("#authRequest() failed", e);
            Map<String, Object> map = new HashMap<>();
            map.put("clog", clog.toString());
            ReportLogger.reportSadParrot(context, "authRequest failed", map, e);
            throw e;
        }

    }

    /**
     * Checks only the logged-in flag; the user ID is checked separately by getLoggedInUserId.
     */
    private synchronized void checkLoggedIn() throws NotLoggedInException {
        if (!loginState.isLoggedIn()) {
            throw new NotLoggedInException();
        }
    }

    private synchronized String getLoggedInUserId() throws NotLoggedInException {
        if (loginState.getUserId() == null) {
            throw new NotLoggedInException();
        }
        return loginState.getUserId();
    }

    /**
     * Performs an actual logout. Cancels and removes all cached tokens. If removeAccount is set to true,
     * the account is removed from the account store as well.
     *
     * @param removeAccount if true, remove the account as well
     * @throws AuthException if an authorization related error occurred
     */
    public synchronized void performLogout(boolean removeAccount) throws AuthException {
        LoginUtils.assertNotOnMainThread();

        try {
            //noinspection ErrorNotRethrown
            log.debug("#logout(removeAccount:", removeAccount, ")");

            // Read before the state changes so the broadcasts and account removal use the previous
            // user.
            String userId = getUserId();

            // Cancel and remove all tokens
            cancelTokens2(tokenCache.getAllTokens());
            tokenCache.clear();

            if (loginState.isLoggedIn()) {
                // Log out in account service
                loginState.setLoggedIn(false);
                accountStore.logout(userId);

                // Send broadcasts
                boolean keepSession = removeAccount || UiUtils.exchangeFlag(false);
                sendLocalBroadcast("com.valvilio.esd.sdk.events.user.logout",
                        keepSession? "all": "single", "logoutMethod");
                sendGlobalBroadcast("jp.co.valvilio.sdtd.user.APP_LOGOUT", userId, "userId");
            }

            // Remove account from the account store
            if (removeAccount && userId != null) {
                accountStore.removeAccount(userId);
            }
        } catch (AuthException | RuntimeException e) {
            log.error("logout failed", e);
            throw e;
        }
    }

    /**
     * Tokens whose auth type has no registered provider are left uncancelled, though clear() still
     * removes them.
     */
    private void cancelTokens2(List<Token> tokens) {
        log.debug("#cancelTokens()");

        // Cancel token
        for (Token token : tokens) {
            // Find auth provider that corresponds with token ID
            String authType = LoginUtils.extractAuthType(token.getTokenId());
            if (!hasAuthProvider(authType)) {
                // No auth provider registered for auth type -> skip
                continue;
            }

            AuthProvider<?> authProvider = getAuthProvider(authType);
            cancelToken2(token, authProvider);
        }
    }

    /**
     * Cancellation is best effort: every exception is logged and swallowed, so logout always
     * proceeds.
     */
    private <T> void cancelToken2(Token token, AuthProvider<T> authProvider) {
        log.debug("cancelToken(tokenId:", token.getTokenId(), ")");
        // Retrieve token data
        try {
            T tokenData = authProvider.deserialize(token.getTokenData());
            authProvider.logout(requestQueue, token.getToken(), tokenData);
        } catch (UnsupportedOperationException e) {
            log.debug("Cancel not supported");
        } catch (Exception e) {
            log.error("Error while cancelling token", e);
        }
    }

    /**
     * Attempts to refresh the given {@link AuthToken} of type T from the corresponding {@link AuthProvider}.
     * This method should only be called if the given token is expired.
     * @param token the token to be refreshed
     * @param authProvider the AuthProvider the token was created by (an implementation)
     * @param <T> the token type as defined by authProvider
     * @return the refreshed token, or null if refreshing is not supported or failed
     */
    private <T> AuthToken<T> refreshToken(Token token, AuthProvider<T> authProvider) {
        // Logger receives the arguments as given, so "%s" may not be substituted.
        log.debug("Refresh token, id=%s", token.getTokenId());
        AuthToken<T> authToken = null;

        try {
            String tokenData = token.getTokenData();

            // Convert encoded token data
            T tokenDataObj = authProvider.deserialize(tokenData);

            authToken = authProvider.refreshToken(requestQueue, tokenDataObj);
        } catch (UnsupportedOperationException e) {
            log.debug("Refresh not supported");
        } catch (Exception e) {
            log.error("Error while refreshing token", e);
        }

        return authToken;
    }

    /**
     * Rejects null user IDs and any user ID containing a space; an empty string passes.
     */
    private void checkUsername(String username) throws AuthException {
        if (username == null || TextUtils.indexOf(username, ' ') != -1) {
            throw new AuthException("invalid_username");
        }
    }

    /**
     * Stores a auth token. Already expired tokens are not stored. If a valid token with the same ID
     * is already cached, it is cancelled first.
     *
     * @param authType      the corresponding auth type
     * @param authProvider  the auth provider that created the token
     * @param userId        user ID associated with the token
     * @param authToken auth token
     * @param <T>           token type as defined by the authProvider
     */
    private synchronized  <T> void storeToken(String authType, AuthProvider<T> authProvider, String userId, AuthToken<T> authToken) {
        String tokenId = LoginUtils.buildTokenId(authType, authProvider, userId);
        Token token = LoginUtils.toCachedToken(tokenId, authToken, authProvider);
        if (token.isExpired()) {
            // do not add already expired token
            return;
        }
        // Check for existing token and cancel first
        Token oldToken = tokenCache.getToken(tokenId);
        if (oldToken != null && !oldToken.isExpired()) {
            // Cancel active token with same token ID (it is overridden in the cache)
            log.debug("Found old token \u2192 cancel");
            cancelToken2(oldToken, authProvider);
        }
        // Store new token
        log.debug("Store new token with id:", tokenId);
        tokenCache.saveToken(token);
    }

    private void sendLocalBroadcast(String action, String data, String namespace) {
        Intent intent = new Intent(action);
        intent.putExtra(namespace, data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendGlobalBroadcast(String action, String userId, String namespace) {
        final String package_name = context.getPackageName();
        Intent intent = new Intent(action, Uri.parse("package://" + package_name));
        intent.setPackage(package_name);
        intent.putExtra(namespace, userId);
        context.sendBroadcast(intent);
    }

    private <T> void loadUserProfile(AuthProvider<T> authProvider, AuthToken<T> partnerToken) throws AuthException {
        log.debug("Load user profile info and store to account");
        NameInfo nameInfo = null;
        ProfileProvider sdkUserProfileProvider = AppServices.getInstance().getLegacyAuth();

        if (sdkUserProfileProvider != null) {
            try {
                nameInfo = sdkUserProfileProvider.getNameInfo2();
            } catch (VolleyError volleyError) {
                log.error("Failed to load name info from sdk user provided member information service", volleyError);
                return;
            }
        }
        else {
            // Let the partner auth provider handle name information
            if (authProvider instanceof AuthProviderRAE) {
                nameInfo = ((AuthProviderRAE) authProvider).getNameInfo(requestQueue, partnerToken.getToken());
            }
        }

        if (nameInfo != null) {
            Map<String, String> info = new HashMap<>();
            info.put("_firstName", nameInfo.getFirstName());
            info.put("_lastName", nameInfo.getLastName());
            accountStore.setInfo(getUserId(), info);
        }
    }
}
