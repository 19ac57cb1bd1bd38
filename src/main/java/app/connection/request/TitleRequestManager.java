/*
 * Loads publication collections from the core URL, either one by id or a filtered, paged list.
 * Both requests build their body in getParams and wrap it under "data" for their endpoint. Both
 * cache under a key that includes the session token, and on failure they call handleError and then
 * the callback. parseTitles unpacks the "titles" array and also serves the title search in
 * SearchRequestManager.
 */
package app.connection.request;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import app.callback2.ResultCallback;
import request.DeliverableRequest;
import requests.RequestBuilder;

import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TitleRequestManager extends RequestManager {

    public TitleRequestManager(ConnectionManager app) {
        super(app);
    }

    /**
     * Fetches one title by titleId. A response without a "title" object still yields a
     * PublicationCollection, built from an empty map.
     */
    public void getTitle(int priority, Object tag, final String titleId, final ResultCallback<PublicationCollection> callback) {
        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> params = createTokenParams();
                params.put("titleId", titleId);
                String body = encodeBody(params);
                Map<String, Object> apiParams = createParams(ApiEndpoint.TITLE_GET);
                apiParams.put("data", body);
                return apiParams;
            }

            @Override
            public void onSuccess(int errorCode, Map<String, Object> rawResponse) {
                PublicationCollection results = new PublicationCollection(CollectionsUtils.optHashMapFromMap(rawResponse, "title", new HashMap<String, Object>()));
                callback.onResult(results, errorCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int errorCode, ConnectionError error) {
                handleError(error);

                callback.onResult(null, errorCode, error);
            }
        };

        String url = app.getConnectionConfig().getCoreUrl();
        String key = buildKey("getTitle", titleId);
        key = appendSessionToken(key);

        DeliverableRequest deliver = new RequestBuilder(app).setUrl(url).setCallback(requestCallback).setCacheKey(key)
                .setShouldCache(true).setPriority(priority).setTag(tag).build();
        app.enqueue(deliver);
    }

    /**
     * Fetches one page of titles, optionally limited to titleIds and to titles with purchases.
     */
    public void getTitlesByIds(int priority, Object tag, final List<String> titleIds, final boolean withPurchases, final int offset,
                               final int limit,
                               final ResultCallback<List<PublicationCollection>> callback) {
        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> params = createTokenParams();
                // Filters are sent only when at least one applies: with withPurchases false and a
                // null or empty id list, no "filters" key is sent.
                Map<String, Object> filters = new HashMap<>();
                if (withPurchases) {
                    filters.put("titlesWithPurchases", true);
                }
                if (titleIds != null && !titleIds.isEmpty()) {
                    filters.put("titleIdentifiers", titleIds);
                }
                if (!filters.isEmpty()) {
                    params.put("filters", filters);
                }
                // Paging goes through the base class's putPaging, with offset passed before limit.
                putPaging(params, offset, limit);
                String body = encodeBody(params);
                Map<String, Object> apiParams = createParams(ApiEndpoint.TITLE_GET_ALL);
                apiParams.put("data", body);
                return apiParams;
            }

            @Override
            public void onSuccess(int errorCode, Map<String, Object> rawResponse) {
                List<PublicationCollection> results = parseTitles(rawResponse);
                // The bit is ORed into errorCode, so the status bits the request reported stay
                // intact.
                if (rawResponse.containsKey("moreToLoad") && (boolean) rawResponse.get("moreToLoad")) {
                    // flag telling the caller that more titles can be loaded
                    errorCode |= 0x20000;
                }
                callback.onResult(results, errorCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int errorCode, ConnectionError error) {
                handleError(error);

                callback.onResult(null, errorCode, error);
            }
        };

        String url = app.getConnectionConfig().getCoreUrl();
        // Ids, offset, limit and the purchase flag all shape the key, so each page and filter
        // combination is cached separately within a session.
        String key = buildKey("getTitlesByIds", titleIds, offset, limit, withPurchases);
        key = appendSessionToken(key);

        DeliverableRequest deliver = new RequestBuilder(app).setUrl(url).setCallback(requestCallback).setCacheKey(key)
                .setShouldCache(true).setPriority(priority).setTag(tag).build();
        app.enqueue(deliver);
    }

    /**
     * Unwraps each entry of the "titles" array through its nested "title" map. A missing array
     * gives an empty list, and an entry without "title" gives a collection built from an empty
     * map.
     */
    static List<PublicationCollection> parseTitles(Map<String, Object> rawResponse) {
        List<PublicationCollection> results = new ArrayList<>();
        List<HashMap<String, Object>> titlesResponse = CollectionsUtils.optHashMapListFromMap(rawResponse, "titles", new ArrayList<HashMap<String, Object>>());

        for (HashMap<String, Object> map : titlesResponse) {
            PublicationCollection title = new PublicationCollection(CollectionsUtils.optHashMapFromMap(map, "title", new HashMap<String, Object>()));
            results.add(title);
        }
        return results;
    }

}
