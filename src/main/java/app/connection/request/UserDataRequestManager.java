/*
 * Sends the authenticated calls that store, delete and fetch the user's remote data records of a
 * given type on the core URL. Each method builds a MapRequestCallback whose getParams puts the
 * type and the call's fields in the token map, encodes it with encodeBody and places it under
 * "data" in the endpoint's base parameters. Uploads go through putUserData, which serializes the
 * records before the private addUserData sends them as embedded JSON. The three fetches share
 * parseIssues to turn the response's "issues" list into RemoteUserData2 objects. getAllUserData
 * also folds the server's "moreToLoad" flag into the status code it reports.
 */
package app.connection.request;

import android.util.Log;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import app.callback2.ResultCallback;
import com.ralvavan.dp.connection.model.RemoteUserData2;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.service.error.ConnectionError;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import request.DeliverableRequest;
import requests.RequestBuilder;

public class UserDataRequestManager extends RequestManager {

    public UserDataRequestManager(ConnectionManager app) {
        super(app);
    }

    /**
     * Add or replace RemoteUserData's according to the type of data
     */
    private void addUserData(final RemoteUserData2.RemoteUserDataType type, final String data, final ResultCallback<Void> result) {
        // On failure, handleError runs before the caller's callback; on success, the caller gets
        // only the status code and NO_ERROR.
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public void onError(int code, ConnectionError error) {
                handleError(error);
                result.onResult(null, code, error);
            }

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> gParams = createTokenParams();
                gParams.put("type", type.getKey());
                // data is parsed into a Gson JSON tree, so the records are embedded as structured
                // JSON in the body rather than as a quoted string; data must therefore be valid
                // JSON.
                gParams.put("dataForKey", new JsonParser().parse(data));

                String body = encodeBody(gParams);
                Map<String, Object> params = createParams(ApiEndpoint.REMOTE_USER_DATA_ADD);
                params.put("data", body);
                return params;
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> data) {
                result.onResult(null, statusCode, ConnectionError.NO_ERROR);
            }

        };
        String url = app.getConnectionConfig().getCoreUrl();
        // The key contains the whole serialized data and has no session token appended.
        String gKey = buildKey("putRemoteUserData", type, data);
        DeliverableRequest gRequest = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(callback)
                .setCacheKey(gKey)
                .setAuthenticated(true)
                .setPriority(2)
                .build();
        app.enqueue(gRequest);
    }

    /**
     * Add or replace RemoteUserData's according to the type of data
     *
     * @param type RemoteUserData type
     * @param list RemoteUserData list
     * @param result callback
     */
    public void putUserData(final RemoteUserData2.RemoteUserDataType type, final Collection<RemoteUserData2> list, final ResultCallback<Void> result) {
        // Serializes the records and passes them to addUserData. If anything here throws, the
        // error is logged and result is not called.
        try {
            String jsonData = RemoteUserData2.toJson(list);
            addUserData(type, jsonData, result);

        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "UserDataRequestManager", "Error : ", e);
        }
    }

    /**
     * Removes the records with the given keys, which are sent as a JSON array. Although result is
     * typed RemoteUserData2, it always receives null: with the code and error on failure, or with
     * NO_ERROR on success.
     */
    public void deleteUserData(final RemoteUserData2.RemoteUserDataType type, final Collection<String> keys, final ResultCallback<RemoteUserData2> result) {
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> gParams = createTokenParams();
                gParams.put("type", type.getKey());
                gParams.put("keys", keys.toArray());

                String body = encodeBody(gParams);
                Map<String, Object> params = createParams(ApiEndpoint.REMOTE_USER_DATA_REMOVE);
                params.put("data", body);
                return params;
            }

            @Override
            public void onError(int code, ConnectionError error) {
                handleError(error);
                result.onResult(null, code, error);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> data) {
                result.onResult(null, statusCode, ConnectionError.NO_ERROR);
            }

        };
        String url = app.getConnectionConfig().getCoreUrl();
        String gKey = buildKey("deleteRemoteUserData", type, keys);
        DeliverableRequest gRequest = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(callback)
                .setCacheKey(gKey)
                .setAuthenticated(true)
                .setPriority(2)
                .build();
        app.enqueue(gRequest);
    }

    /**
     * Get all userData according to the type, with paging
     */
    public void getAllUserData(int priority, Object tag, final RemoteUserData2.RemoteUserDataType type, final int limit, final int offset, final ResultCallback<List<RemoteUserData2>> result) {
        // Fetches one page of records of a type. putPaging decides which paging fields are sent,
        // while the cache key records the raw limit and offset plus the account token.
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public void onError(int code, ConnectionError error) {
                handleError(error);
                result.onResult(null, code, error);
            }

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> gParams = createTokenParams();
                gParams.put("type", type.getKey());
                putPaging(gParams, limit, offset);

                String body = encodeBody(gParams);
                Map<String, Object> gHeaders = createParams(ApiEndpoint.REMOTE_USER_DATA_GET_ALL);
                gHeaders.put("data", body);
                return gHeaders;
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> data) {

                List<RemoteUserData2> gRemoteUserDatas = parseIssues(data);
                int gStatusCode = statusCode;
                // A true moreToLoad sets bit 0x20000 in the reported status, so 200 becomes 131272
                // (0x200C8) and callers must mask that bit out before reading the HTTP code. When
                // present, the value must be a Boolean, because it is cast directly.
                if (data.containsKey("moreToLoad") && (boolean) data.get("moreToLoad")) {
                    // flag telling that more values can be loaded
                    gStatusCode |= 0x20000;
                }
                result.onResult(gRemoteUserDatas, gStatusCode, ConnectionError.NO_ERROR);
            }

        };
        String url = app.getConnectionConfig().getCoreUrl();
        String key = buildKey("getAllRemoteUserData", type, limit, offset);
        String gKey = appendSessionToken(key);
        DeliverableRequest gRequest = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(callback)
                .setCacheKey(gKey)
                .setAuthenticated(true)
                .setPriority(priority)
                .setTag(tag)
                .build();
        app.enqueue(gRequest);
    }

    /**
     * Get all userData according to the type, since a date
     */
    public void getAllUserDataSince(int priority, Object tag, final RemoteUserData2.RemoteUserDataType type, final long sinceDate, final ResultCallback<List<RemoteUserData2>> result) {
        // Fetches records of a type through the same endpoint as getAllUserData, with a since
        // field instead of paging; moreToLoad is not checked here.
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public void onError(int code, ConnectionError error) {
                handleError(error);
                result.onResult(null, code, error);
            }

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> gParams = createTokenParams();
                gParams.put("type", type.getKey());
                gParams.put("since", sinceDate);

                String body = encodeBody(gParams);
                Map<String, Object> params = createParams(ApiEndpoint.REMOTE_USER_DATA_GET_ALL);
                params.put("data", body);
                return params;
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> data) {
                List<RemoteUserData2> gRemoteUserDatas = parseIssues(data);
                result.onResult(gRemoteUserDatas, statusCode, ConnectionError.NO_ERROR);
            }

        };
        String url = app.getConnectionConfig().getCoreUrl();
        // sinceDate is a long, not a Date, so convertDates leaves it unchanged and the key holds
        // the plain number.
        String key = buildKey("getAllRemoteUserDataSince", type, sinceDate);
        String gKey = appendSessionToken(key);
        DeliverableRequest gRequest = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(callback)
                .setCacheKey(gKey)
                .setAuthenticated(true)
                .setPriority(priority)
                .setTag(tag)
                .build();
        app.enqueue(gRequest);
    }

    /**
     * Get all userData according to the keys
     */
    public void getUserDataByKeys(int priority, Object tag, final RemoteUserData2.RemoteUserDataType type, final Collection<String> keys, final ResultCallback<List<RemoteUserData2>> result) {
        // Fetches only the records with the listed keys, through REMOTE_USER_DATA_GET, with the
        // keys sent as a JSON array.
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> gParams = createTokenParams();
                gParams.put("type", type.getKey());
                gParams.put("keys", keys.toArray());

                String body = encodeBody(gParams);
                Map<String, Object> params = createParams(ApiEndpoint.REMOTE_USER_DATA_GET);
                params.put("data", body);
                return params;
            }

            @Override
            public void onError(int code, ConnectionError error) {
                handleError(error);
                result.onResult(null, code, error);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> data) {
                // As with the other fetches, the list is null when the response has no records.
                List<RemoteUserData2> gRemoteUserDatas = parseIssues(data);
                result.onResult(gRemoteUserDatas, statusCode, ConnectionError.NO_ERROR);
            }

        };
        String url = app.getConnectionConfig().getCoreUrl();
        String key = buildKey("getRemoteUserDataByKeys", type, keys);
        String gKey = appendSessionToken(key);
        DeliverableRequest gRequest = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(callback)
                .setCacheKey(gKey)
                .setAuthenticated(true)
                .setPriority(priority)
                .setTag(tag)
                .build();
        app.enqueue(gRequest);
    }

    /**
     * Returns null, not an empty list, when data is null, when "issues" is empty, or when reading
     * it fails, for example when the key is absent or holds something other than a list; failures
     * are logged. Otherwise it returns a new list filled by RemoteUserData2.addAllFromMaps. The
     * unchecked cast is why warnings are suppressed.
     */
    @SuppressWarnings("all")
    private static List<RemoteUserData2> parseIssues(Map<String, Object> data) {
        List<RemoteUserData2> gRemoteUserDatas = null;
        if (data != null) {
            try {
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("issues");
                if (!list.isEmpty()) {
                    gRemoteUserDatas = new ArrayList<>();
                    RemoteUserData2.addAllFromMaps(gRemoteUserDatas, list);
                }
            } catch (Exception e) {
                Log.e("UserDataRequestManager", "Error while decoding data: ", e);
            }
        }
        return gRemoteUserDatas;
    }
}
