/*
 * Base class shared by the request managers: it holds the ConnectionManager and builds the layered
 * parameter maps that the requests send. The outer map carries the app certificate, edition,
 * locale, version, and the endpoint's pattern and service. Its "data" entry holds a token map of
 * device ids and a session token, serialized to JSON and encoded by encodeBody. buildKey and
 * appendSessionToken form cache keys, and putPaging adds limit and offset. handleError logs the
 * user out on connection or login failures and broadcasts server errors. connectSearch fetches and
 * stores a separate search token, which createSearchParams requires once the user is logged in.
 */
package app.connection.request;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import app.account.DeviceInfo;
import app.account.ProductConstants;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.model.ConnectionAccount;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.types.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import request.DeliverableRequest;
import requests.CachePolicy;
import requests.RequestBuilder;

public abstract class RequestManager {

    /**
     * Action name and extra keys of the local broadcast that handleError sends for server errors;
     * receivers must match these strings.
     */
    public static String intentNameError = "INTENT_NAME_ERROR";
    public static String intentTypeError = "INTENT_TYPE_ERROR";
    public static String intentVolleyError = "INTENT_VOLLEY_ERROR";

    /**
     * Connection manager shared with subclasses; it supplies login state, user data,
     * configuration, device info and the request queue.
     */
    protected ConnectionManager app;
    /**
     * Serializer used by encodeBody; HTML escaping is off, so characters such as '<', '>' and '='
     * stay literal in the JSON before it is encoded.
     */
    private Gson gson;

    /**
     * Returns a new array in which each Date becomes its epoch milliseconds followed by "L" (a
     * Date at 1500 ms gives "1500L"). Other values, including long timestamps, are copied as they
     * are, and the input array is left unchanged.
     */
    private static Object[] convertDates(Object[] service) {
        Object[] gArgs = new Object[service.length];
        for (int i = 0; i < service.length; i++) {
            Object s = service[i];
            if (s instanceof Date) {
                s = ((Date) s).getTime() + "L";
            }
            gArgs[i] = s;
        }
        return gArgs;
    }

    /**
     * Cache key built from the given parts, with dates converted first and the parts joined by
     * StringUtils.join using ":" as the separator.
     */
    protected static String buildKey(Object... service) {
        Object[] tempService = service;
        tempService = convertDates(tempService);
        return StringUtils.join(tempService, ":");
    }

    /**
     * Adds paging fields only for positive values, and writes offset 0 explicitly when a limit is
     * set. Limit 20 with offset 0 gives limit 20 and offset 0; limit 0 with offset 5 gives only
     * offset 5; zero or negative values for both add nothing.
     */
    protected static void putPaging(Map<String, Object> params, int limit, int offset) {
        if (limit > 0) {
            params.put("limit", limit);
        }
        if (offset > 0) {
            params.put("offset", offset);
        } else if (limit > 0) {
            offset = 0;
            params.put("offset", offset);
        }
    }

    public RequestManager(ConnectionManager app) {
        this.app = app;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
    }

    /**
     * Requests a search token from the store URL when none is stored or forcePost is true;
     * otherwise it sends nothing. The request is unauthenticated and uses createDefaultParams, so
     * its outer map has no pattern or service, and the credentials travel only in the encoded
     * body.
     */
    public void connectSearch(boolean forcePost) {

        if (app.getLoginManager().getSessionSearchToken() == null || app.getLoginManager().getSessionSearchToken().isEmpty() || forcePost) {

            // The account is read once, before the request is built, and the callback uses this
            // same object.
            final ConnectionAccount user = app.getUserData().getAccount();

            RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

                @Override
                public Map<String, Object> getParams() {

                    Map<String, Object> gParams = new HashMap<>();

                    putUserIds(gParams);

                    gParams.put("pattern", "hello");
                    gParams.put("deviceInformation", app.getDeviceInfo().toParams());
                    gParams.put("connectionType", user.getConnectionType().getKey());

                    // Email and password are sent only when the account has them.
                    if (user.getMail() != null) {
                        gParams.put("email", user.getMail());
                    }
                    if (user.getPassword() != null) {
                        gParams.put("password", user.getPassword());
                    }

                    String body = encodeBody(gParams);

                    Map<String, Object> params = createDefaultParams();
                    params.put("data", body);
                    return params;
                }

                @Override
                public void onSuccess(int statusCode, Map<String, Object> data) {
                    // The new token is stored in user data and saved. On failure the callback only
                    // logs, so any earlier token stays in place.
                    String token = (String) data.get("token");
                    Log.v("RequestManager connectSearchAPI", "Token generated");
                    app.getUserData().setSessionSearchToken(token);
                    app.getUserData().saveSearchToken();
                }

                @Override
                public void onError(int code, ConnectionError error) {
                    Log.e("RequestManager connectSearchAPI", error.getMessage());
                }

            };

            String url = app.getConnectionConfig().getStoreUrl();
            String gKey = buildKey("connect", user.describe());
            DeliverableRequest gRequest = new RequestBuilder(app)
                    .setUrl(url)
                    .setCallback(callback)
                    .setCacheKey(gKey)
                    .setAuthenticated(false)
                    .setPriority(2)
                    .setCacheFlags(CachePolicy.create(true))
                    .build();
            app.enqueue(gRequest);
        }
    }

    /**
     * Serializes the map to JSON and then encodes it. When the product version parses to a number
     * above 10 (for example "11"), it uses URL-safe Base64 without padding or line breaks;
     * otherwise (for example "10") it uses the DPConnect encoder. Returns null when not connected
     * or when serialization throws. If a later step throws, the exception is printed or logged and
     * the unencoded JSON is returned.
     */
    protected String encodeBody(Map<String, Object> data) {

        if (!app.isConnected())
            return null;

        String result = null;
        try {
            result = gson.toJson(data);
            if (Integer.parseInt(ProductConstants.productVersion) > 10) {
                try {
                    result = Base64.encodeToString(result.getBytes("utf-8"), Base64.NO_PADDING + Base64.NO_WRAP + Base64.URL_SAFE);
                } catch (UnsupportedEncodingException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, "RequestManager", "Error : ", e);
                }
            } else {
                result = app.getDPConnect().encodeData(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * When the deprecated UDID exists, it is sent as uid and the open UDID as app_uuid; otherwise
     * the open UDID alone is sent as uid.
     */
    protected void putUserIds(Map<String, Object> params) {
        DeviceInfo gDeviceInfo = app.getDeviceInfo();
        String newUDID = gDeviceInfo.getOpenUdid();
        String udid = gDeviceInfo.getDeprecatedUdid();

        if (udid != null) {
            params.put("uid", udid);
            params.put("app_uuid", newUDID);
        } else {
            params.put("uid", newUDID);
        }
    }

    /**
     * Outer parameters of a request, empty when not connected. pattern and service are added only
     * when non-empty, which is how createDefaultParams leaves both out.
     */
    protected Map<String, Object> createBaseParams(String pattern, String service) {
        Map<String, Object> gParams = new HashMap<String, Object>();
        if (!app.isConnected())
            return gParams;
        gParams.put("appCertificate", getAppCertificate());
        gParams.put("deviceId", ProductConstants.productEdition);
        gParams.put("locale", Locale.getDefault().getLanguage());
        gParams.put("country", Locale.getDefault().getCountry());
        gParams.put("version", ProductConstants.productVersion);
        if (!TextUtils.isEmpty(pattern))
            gParams.put("pattern", pattern);
        if (!TextUtils.isEmpty(service)) {
            gParams.put("service", service);
        }
        return gParams;
    }

    /**
     * Code of the first settings entry, so the configuration must hold at least one setting.
     */
    private String getAppCertificate() {
        return app.getConnectionConfig().getSettings().get(0).getCode();
    }

    /**
     * Inner parameters: device ids plus the session token, or the literal "null_token" when logged
     * out. When not connected, the map is empty, with no ids and no token.
     */
    protected Map<String, Object> createTokenParams() {
        Map<String, Object> gParams = new HashMap<String, Object>();

        if (!app.isConnected())
            return gParams;

        putUserIds(gParams);

        if (app.getLoginManager().isLoggedIn()) {
            gParams.put("token", app.getLoginManager().getSessionToken());
        } else {
            gParams.put("token", "null_token");
        }
        return gParams;
    }

    /**
     * Like createTokenParams, but it sends the search token instead. A logged-in user with no
     * search token in the login manager makes it throw IllegalStateException, so that token must
     * exist before any call that uses these params.
     */
    protected Map<String, Object> createSearchParams() {
        Map<String, Object> gParams = new HashMap<String, Object>();

        if (!app.isConnected())
            return gParams;

        putUserIds(gParams);

        if (app.getLoginManager().isLoggedIn()) {
            if (app.getLoginManager().getSessionSearchToken() != null && !app.getLoginManager().getSessionSearchToken().isEmpty()) {
                gParams.put("token", app.getLoginManager().getSessionSearchToken());
            } else {
                throw new IllegalStateException("Invalid search token");
            }

        } else {
            gParams.put("token", "null_token");
        }
        return gParams;
    }

    protected Map<String, Object> createDefaultParams() {
        return createBaseParams(null, null);
    }

    /**
     * The pattern comes from the endpoint's path segment and the service from its key.
     */
    protected Map<String, Object> createParams(ApiEndpoint endPoint) {
        return createBaseParams(endPoint.getPathSegment(), endPoint.getKey());
    }

    /**
     * Appends ":" and the account token, so key "k" with token "t" becomes "k:t"; a null token is
     * appended as the text "null".
     */
    protected String appendSessionToken(String key) {
        String token = app.getUserData().getAccount().getToken();
        return key + ":" + token;
    }

    /**
     * NoServerConnectionError and BadLoginError both log the user out and then try
     * handleForceLogin; other error types do nothing in the switch. Separately, any server error
     * is broadcast locally under intentNameError with its type and internal error. That internal
     * error is cast to VolleyError and so must be one.
     */
    protected void handleError(ConnectionError error) {
        Log.e("RequestManager", "error: " + error);

        switch (error.getType()) {
            case NoServerConnectionError:
                Log.e("RequestManager", "error: NoServerConnectionError");
                app.getLoginManager().logout();
                handleForceLogin();
                break;
            case BadLoginError:
                app.getLoginManager().logout();
                handleForceLogin();
                break;
            default:
                break;
        }
        if (error.isServerError()) {
            Intent intent = new Intent(intentNameError);
            intent.putExtra(intentTypeError, error.getType().getConnectionError());
            intent.putExtra(intentVolleyError, (VolleyError) error.getInternalError());
            LocalBroadcastManager.getInstance(app.getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Runs the pending action only when the user is remembered; otherwise the logout stands.
     */
    private void handleForceLogin(){
        if (app.isRememberUser()) {
            Log.e("RequestManager", "error: isForceLogin");
            app.runPendingAction();
        }
    }
}
