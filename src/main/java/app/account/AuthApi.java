/*
 * Sends the two server calls that open or refresh a session: a full connect that posts account
 * credentials and device details, and an authenticated metadata refresh. Both build a
 * RequestBuilder around a MapRequestCallback whose getParams encodes the fields into a "data"
 * entry, then enqueue it through app. On success each writes the tester flag, account metadata,
 * identity provider settings and deeplink key into shared app state and saves preferences before
 * calling the caller back; connect also stores the session token. applyApplicationSettings is
 * shared by both and can start one extra metadata refresh of its own. The connect helpers at the
 * end all lead into connectAccount with caching on.
 */
package app.account;

import app.callback2.ResultCallback;
import requests.CachePolicy;
import requests.RequestBuilder;
import app.connection.request.RequestManager;
import app.time.TimeUtils;
import request.DeliverableRequest;

import com.ralvavan.dp.connection.model.ConnectionAccount;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class AuthApi extends RequestManager {

    /**
     * Budget for the extra metadata refresh started when the identity provider has no
     * authentication URL. It starts at 1, is only decremented and is never reset, so each AuthApi
     * instance makes at most one such retry.
     */
    private int remainingRetries = 1;

    public AuthApi(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    // Helper

    private void applyTesterSettings() {
        // Only switches the static ConnectionManager flags on. A non-tester result leaves them as
        // they were, and both flags already start as true.
        if (app.getDeviceInfo().isTester()) {
            ConnectionManager.useTesterEndpoint = true;
            ConnectionManager.useTesterSettings = true;
        }
    }

    /**
     * Writes the server's application settings into app settings and persists them. A null map
     * skips everything, including the save. The callback parameter is not used here, so callers
     * deliver their own result.
     */
    private void applyApplicationSettings(Map<String, Object> appSettings, final ResultCallback<Void> callback) {
        if (appSettings != null) {

            String metaData = (String) appSettings.get("metadata");
                app.getAppSettings().setMetaData(metaData);

            // Update Identity Providers
            // Fetch identity provider data from the returned application settings
            HashMap<String, Object> identityProviders = CollectionsUtils.optHashMapFromMap(appSettings, "identityProviders", null);
            // An absent or empty identityProviders map leaves the stored identity provider
            // untouched but still saves preferences below. Otherwise the value used is whichever
            // entry the HashMap iterator returns first, and HashMap defines no order for that.
            if (identityProviders != null && !identityProviders.isEmpty()) {

                // Pick the first one
                HashMap<String, Object> oneIdentityProvider = (HashMap<String, Object>) identityProviders.values().iterator().next();
                if (oneIdentityProvider != null) {

                    String entityId = CollectionsUtils.optStringFromMap(oneIdentityProvider, "entityId", null);
                    // Missing fields fall back to type "saml" and handler "Browser"; entityId and
                    // authenticationUrl stay null.
                    String type = CollectionsUtils.optStringFromMap(oneIdentityProvider, "type", "saml");
                    String guiAuthenticationHandler = CollectionsUtils.optStringFromMap(oneIdentityProvider, "guiAuthenticationHandler", "Browser");
                    String authenticationUrl = CollectionsUtils.optStringFromMap(oneIdentityProvider, "authenticationUrl", null);
                    // A missing URL starts a refresh without waiting for it. The provider below is
                    // still stored with a null URL, and a successful refresh later passes its own
                    // settings back through this method.
                    if (authenticationUrl == null) {
                        if (remainingRetries != 0) {
                            remainingRetries--;
                            // The retry has no callback, so a caller is called back only once.
                            requestAppMetadata(null);
                        }
                    }

                    IdentityProviderData identityProviderData = new IdentityProviderData();
                    identityProviderData.setEntityId(entityId);
                    identityProviderData.setType(type);
                    identityProviderData.setAuthenticationUrl(authenticationUrl);
                    // In-app authentication is on only for the exact, case-sensitive value
                    // "Webview"; "Browser" or any other value gives false.
                    identityProviderData.setAuthenticationInApp("Webview".equals(guiAuthenticationHandler));

                    app.getAppSettings().setIdentityProvider(identityProviderData);
                }
            }
            app.getAppSettings().savePreferences();
        }
    }

    // Connect & save connection datas in UserData

    public void connectAccount(final ConnectionAccount account, final boolean useCache, final ResultCallback<Void> callback) {
        connectSearch(true);

        RequestBuilder.MapRequestCallback mapCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> params = new HashMap<String, Object>();
                // Parameters are gathered when the request asks for them, so they reflect the
                // account and device state at send time. Email and password are added only when
                // non-null.
                putUserIds(params);
                params.put("pattern", "hello");
                params.put("deviceInformation", app.getDeviceInfo().toParams());
                params.put("connectionType", account.getConnectionType().getKey());
                if (account.getMail() != null) {
                    params.put("email", account.getMail());
                }
                if (account.getPassword() != null) {
                    params.put("password", account.getPassword());
                }

                // The fields are encoded into one body string and sent as the "data" entry next to
                // the default parameters, not as top-level fields.
                String body = encodeBody(params);
                Map<String, Object> requestParams = createDefaultParams();
                requestParams.put("data", body);

                return requestParams;
            }

            @Override
            public void onError(int errorCode, ConnectionError connectionError) {
                // A failed connect clears the stored session token first, so isLoggedIn is false
                // by the time the caller sees the error.
                app.getLoginManager().logout();
                callback.onResult(null, errorCode, connectionError);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> response) {
                app.getDeviceInfo().clearDeprecatedUdid();

                // The token is set in memory here and written by savePreferences further down. A
                // missing "token" stores null, which isLoggedIn treats as logged out.
                String token = (String) response.get("token");
                app.getUserData().setSessionToken(token);

                // Update tester
                Boolean isTester = (Boolean) response.get("tester");
                app.getDeviceInfo().setTester(isTester);
                // Must follow setTester so that applyTesterSettings reads the new value.
                applyTesterSettings();

                // Update application settings (=appSettings)
                HashMap<String, Object> appSettings = CollectionsUtils.optHashMapFromMap(response, "applicationSettings", null);
                // The callback is not called there; the normal success call comes at the end of
                // this method.
                applyApplicationSettings(appSettings, callback);

                // Starts as the account that was sent and is replaced by a copy carrying the
                // response metadata when present.
                ConnectionAccount result = account;

                // Server time arrives as a BigInteger. TimeUtils.secondsUntil of its long value
                // becomes the stored server time, and the raw value becomes the last sync time.
                if (response.containsKey("time")) {
                    BigInteger serverTime = (BigInteger) response.get("time");
                    long secondsUntilS = TimeUtils.secondsUntil(serverTime.longValue());
                    app.setServerTime(secondsUntilS);
                    app.setLastSyncTime(serverTime.longValue());
                }

                if (response.containsKey("metadata")) {
                    String metadatas = response.get("metadata").toString();
                    result = new ConnectionAccount.ConnectionAccountBuilder().from(account).withMetadata(metadatas).build();
                }

                // Save account to user data
                app.getUserData().setAccount(result);

                // Save user preferences (user, password and searchToken) in preferences
                app.getUserData().savePreferences();

                // Update session URL key for deeplinking
                String deeplinkUrl = CollectionsUtils.optStringFromMap(response, "deeplinkUrl", "");
                // A missing deeplinkUrl stores an empty session key rather than keeping the old
                // one.
                app.getAppSettings().setSessionKey(deeplinkUrl);

                // The caller hears of success only after all state is stored and the save has been
                // queued.
                callback.onResult(null, statusCode, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCoreUrl();
        // The cache key is built from "connect" and account.describe(). The request is sent with
        // authentication off.
        String key = RequestManager.buildKey("connect", account.describe());
        DeliverableRequest request = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(mapCallback)
                .setCacheKey(key)
                .setAuthenticated(false)
                .setPriority(2)
                .setCacheFlags(CachePolicy.create(useCache))
                .build();

        app.enqueue(request);
    }

    public void connectWithCredentials(String mail, String password, ResultCallback<Void> callback) {
        // Wraps the raw credentials in a new ConnectionAccount and connects through the cached
        // path.
        connectWithAccount(new ConnectionAccount(mail, password), callback);
    }

    // Request app metadata from server
    public void requestAppMetadata(final ResultCallback<Void> callback) {
        RequestBuilder.MapRequestCallback mapCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public void onError(int errorCode, ConnectionError connectionError) {
                // Errors go through handleError before the caller is told. callback may be null,
                // as in the retry from applyApplicationSettings.
                handleError(connectionError);
                if (callback != null) {
                    callback.onResult(null, errorCode, connectionError);
                }
            }

            @Override
            public Map<String, Object> getParams() {
                // Unlike connect, the body starts from token parameters and targets
                // APP_METADATA_GET. The request is authenticated and has no cache flags set.
                Map<String, Object> tokenParams = createTokenParams();
                tokenParams.put("deviceInformation", app.getDeviceInfo().toParams());

                String body = encodeBody(tokenParams);
                Map<String, Object> requestParams = createParams(ApiEndpoint.APP_METADATA_GET);
                requestParams.put("data", body);

                return requestParams;
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> response) {
                // Update tester
                HashMap<String, Object> application = CollectionsUtils.optHashMapFromMap(response, "user", null);
                // Everything in this block, including application settings and the deeplink key,
                // is applied only when the response has a "user" map; without one, the caller
                // still gets success and no state changes. An absent "isTester" counts as false
                // and turns tester off.
                if (application != null) {
                    Boolean isTester = CollectionsUtils.optBooleanFromMap(application, "isTester", false);
                    app.getDeviceInfo().setTester(isTester);
                    applyTesterSettings();

                    // Update metadatas in Account
                    String metadata = CollectionsUtils.optStringFromMap(application, "metadata", null);
                    // The stored account is rebuilt only when metadata is present; otherwise it is
                    // kept as it is.
                    if (metadata != null) {
                        ConnectionAccount result = new ConnectionAccount.ConnectionAccountBuilder().from(app.getUserData().getAccount())
                                .withMetadata(metadata)
                                .build();
                        app.getUserData().setAccount(result);

                        // Save user preferences (user, password and searchToken) in preferences
                        app.getUserData().savePreferences();
                    }

                    // Update application settings (=appSettings)
                    HashMap<String, Object> appSettings = CollectionsUtils.optHashMapFromMap(response, "application", null);
                    // Settings come from the "application" key here, while connect reads
                    // "applicationSettings".
                    applyApplicationSettings(appSettings, callback);

                    // Update session URL key for deeplinking
                    String deeplinkUrl = CollectionsUtils.optStringFromMap(response, "deeplinkUrl", "");
                    app.getAppSettings().setSessionKey(deeplinkUrl);
                }

                if (callback != null) {
                    callback.onResult(null, statusCode, ConnectionError.NO_ERROR);
                }
            }
        };

        String url = app.getConnectionConfig().getCoreUrl();
        // The same fixed cache key is used for every metadata request, with no account part.
        String key = RequestManager.buildKey("requestAppMetadata");
        DeliverableRequest request = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(mapCallback)
                .setCacheKey(key)
                .setAuthenticated(true)
                .setPriority(2)
                .build();

        app.enqueue(request);
    }


    // Convenience
    public void connectStoredAccount(final ResultCallback<Void> callback) {
        // Reconnects with whatever account UserData holds in memory.
        connectWithAccount(app.getUserData().getAccount(), callback);
    }

    public void connectAnonymously(final ResultCallback<Void> callback) {
        // An anonymous connect is a credential connect with null mail and password.
        connectWithCredentials(null, null, callback);
    }

    public void connectWithAccount(final ConnectionAccount account, final ResultCallback<Void> callback) {
        // All the connect helpers end here with useCache true.
        connectAccount(account, true, callback);
    }
}
