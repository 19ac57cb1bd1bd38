/*
 * Builds the POST form for the token endpoint. The constructor first sets the client credentials,
 * the grant type and the comma-joined scopes, then adds the fields for the chosen grant type; for
 * the password grant it also adds a JSON tracking blob and an Accept-Language header from device
 * data. Bad params fail with IllegalArgumentException at construction, before any network call.
 * Responses are checked for OAuth2 error fields before being mapped to TokenResult by the
 * deserializer in TokenUtils.
 */
package rae.auth;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.device.DeviceInfo;
import jp.co.valvilio.api.rae.engine.model.GrantType;
import jp.co.valvilio.api.rae.engine.model.SolvedChallenge;
import jp.co.valvilio.api.rae.engine.model.TokenParam;
import jp.co.valvilio.api.rae.engine.model.TokenResult;

/**
 * Request for getting a {@link TokenResult}.
 */
final class TokenRequest extends BaseTokenRequest<TokenResult> {

    TokenRequest(final EngineClient config, final TokenParam param,
                 final Response.Listener<TokenResult> listener, final Response.ErrorListener errorListener) {
        super(config, listener, errorListener);
        // Specify method (POST)
        setMethod(1);
        // Configure path
        setUrlPath("engine/token");
        // Add parameters
        setParam("client_id", config.getClientId());
        setParam("client_secret", config.getClientSecret());
        // A null grant type fails here with a NullPointerException, before the switch is reached.
        setParam("grant_type", param.getGrantType().getValue());
        setParam("scope", TokenUtils.joinScopes(param.getScopes()));

        // Add grant_type specific parameters
        switch (param.getGrantType()) {
            case PASSWORD:
                final String username = param.getUsername();
                final String password = param.getPassword();
                // TextUtils.isEmpty rejects both null and empty strings here, whereas the
                // GLOBAL_ID branch below rejects only null.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    throw new IllegalArgumentException("Username/Password must be set");
                }
                setParam("username", username);
                setParam("password", password);
                final String serviceId = param.getServiceId();
                if (serviceId != null) {
                    setParam("service_id", serviceId);
                }
                // The solved challenge is serialized to JSON with a default Gson and sent as a
                // single form field.
                final SolvedChallenge solved = param.getSolvedChallenge();
                if (solved != null) {
                    setParam("challenger_parameters", new Gson().toJson(solved));
                }
                // Tracking data is added only for this grant type; the helper itself throws if
                // called for any other.
                addTrackingParameters(param);
                break;
            case AUTHORIZATION_CODE:
                if (param.getAuthorizationCode() == null) {
                    throw new IllegalArgumentException("Authorization-Code must be set");
                }
                setParam("code", param.getAuthorizationCode());
                break;
            // This branch switches to a different endpoint but keeps client_id, client_secret,
            // grant_type and scope, which were set above.
            case GLOBAL_ID:
                if (param.getUsername() == null || param.getPassword() == null) {
                    throw new IllegalArgumentException("Username/Password must be set");
                }
                // Use the different endpoint
                setUrlPath("engine/gtoken");

                // Add parameters
                setParam("username", param.getUsername());
                setParam("password", param.getPassword());
                // mall_id and login_route are optional and are left out of the form entirely when
                // null.
                if (param.getMallId() != null) {
                    setParam("mall_id", param.getMallId());
                }
                if (param.getLoginRoute() != null) {
                    setParam("login_route", param.getLoginRoute());
                }

                break;
            case REFRESH_TOKEN:
                if (param.getRefreshToken() == null) {
                    throw new IllegalArgumentException("Refresh-Token must be set");
                }
                setParam("refresh_token", param.getRefreshToken());
                break;
            case CLIENT_CREDENTIALS:
                // no additional parameters needed
                break;
            // Reached only for a GrantType constant that none of the cases above handles.
            default:
                throw new AssertionError("Unknown GrantType: " + param.getGrantType());
        }
    }

    /**
     * Collects device and app values into one map, sends it as JSON in tracking_parameters, then
     * builds the weighted Accept-Language header.
     */
    private void addTrackingParameters(final TokenParam param) {
        if (param.getGrantType() != GrantType.PASSWORD) {
            throw new IllegalArgumentException();
        }
        final Map<String, Object> tracking = new HashMap<String, Object>();
        String ppVersion = param.getPrivacyPolicyVersion();
        // Without a version from the param, a fixed default version string is sent.
        if (ppVersion == null) {
            ppVersion = "20170213";
        }
        tracking.put("pp_version", ppVersion);
        tracking.put("device_model_identifier", DeviceInfo.getBuildFingerprint());
        tracking.put("device_fp", DeviceInfo.getDeviceId());
        tracking.put("time_zone", DeviceInfo.getTimezoneOffset());
        tracking.put("application_identifier", DeviceInfo.getApplication().getPackageName());
        String os = DeviceInfo.getUuid();
        // With a null result os_info becomes "Android/" followed by Build.VERSION.RELEASE;
        // otherwise the returned value is inserted after "Android ".
        os = os == null ? "Android" : "Android " + os;
        tracking.put("os_info", os + '/' + Build.VERSION.RELEASE);
        String uaid = DeviceInfo.getNetworkType();
        if (uaid != null) {
            // URL-safe Base64 with no padding or line wrapping keeps '+', '/', '=' and newlines
            // out of the value.
            uaid = Base64.encodeToString(uaid.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE
                    | Base64.NO_WRAP | Base64.NO_PADDING);
            tracking.put("device_name", uaid);
        }
        // Both coordinates are added only when a location is available; otherwise neither key is
        // present.
        final Location location = DeviceInfo.getLocation();
        if (location != null) {
            tracking.put("longitude", location.getLongitude());
            tracking.put("latitude", location.getLatitude());
        }
        String aaid = DeviceInfo.getIdentifier();
        if (aaid != null) {
            aaid = Base64.encodeToString(aaid.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE
                    | Base64.NO_WRAP | Base64.NO_PADDING);
            tracking.put("carrier_name", aaid);
        }
        final String op = DeviceInfo.getSimOperator();
        if (op != null) {
            tracking.put("network_type", op);
        }
        // HashMap keeps no key order, so the order of fields in this JSON can differ between
        // calls.
        setParam("tracking_parameters", new GsonBuilder().create().toJson(tracking));

        // Build locale list
        final StringBuilder locales = new StringBuilder();
        // first decides whether a separator is needed, and weight gives each entry its q value in
        // descending order.
        boolean first = true;
        float weight = 1.0f;
        for (final String locale : (Collection<String>) DeviceInfo.getInstalledInputMethods()) {
            if (!first) {
                locales.append(", ");
            }
            first = false;
            locales.append(locale);
            locales.append(";q=");
            locales.append(weight);
            weight -= 0.1f;
            // Trace: the entries get q=1.0, then about 0.9, 0.8, 0.7 and 0.6, and after the fifth
            // entry the float falls just below 0.5 and the loop ends, so at most five entries are
            // sent. An empty collection gives an empty header value.
            if (weight <= 0.5) {
                break;
            }
        }
        // Add header with a list of weighted locales
        setHeader("Accept-Language", locales.toString());
    }

    @Override
    protected TokenResult parseResponse(final String json) throws JsonSyntaxException,
            VolleyError {
        // A body that has both error and error_description becomes an EngineException even when
        // the HTTP status is a success; any other body is mapped through TokenResultDeserializer.
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        // Throws EngineException if sent back by the authorization server
        TokenUtils.checkError(object);
        return new GsonBuilder()
                .registerTypeAdapter(TokenResult.class, new TokenUtils.TokenResultDeserializer())
                .create().fromJson(object, TokenResult.class);
    }

}
