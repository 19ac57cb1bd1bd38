/*
 * Sends issue and source requests to the catalog URL and converts the map replies into Product2
 * lists or a SourceInfo. Each public method works in the same order. It captures final inputs in a
 * MapRequestCallback, lets getParams build and encode a body as "data" for its endpoint, builds a
 * cache key finished by appendSessionToken, and enqueues the request on app. parseIssues is the
 * shared decoder for the issue-list replies, and LibraryIssueRequests in the same package calls it
 * too. getIssuesForTitle and getLatestIssuesForTitles report a pending next page by OR-ing 0x20000
 * into the response code they hand to the callback.
 */
package app.connection.request;

import android.content.Context;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import app.account.ProductConstants;
import requests.CachePolicy;
import requests.RequestBuilder;
import app.callback2.ResultCallback;
import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.types.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import request.DeliverableRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server requests for issues and their sources.
 */
public class IssueRequests extends RequestManager {
    private Context context;

    public IssueRequests(ConnectionManager app, Context context) {
        super(app);
        this.context = context;
    }

    /**
     * Reads the "issues" list and falls back to an empty list, so a reply without it gives an
     * empty, non-null result. It builds one Product2 per entry, in reply order, from the map under
     * that entry's "issue" key, and a missing inner map is passed on as null.
     */
    static List<Product2> parseIssues(Map<String, Object> response) {
        List<HashMap<String, Object>> issuesMap = CollectionsUtils.optHashMapListFromMap(response, "issues", new ArrayList<HashMap<String, Object>>());

        List<Product2> issues = new ArrayList<>();
        for (HashMap<String, Object> issueMap : issuesMap) {
            HashMap<String, Object> issueObject = CollectionsUtils.optHashMapFromMap(issueMap, "issue", null);
            issues.add(new Product2(issueObject));
        }
        return issues;
    }

    /**
     * Method to retrieve all issues from identifiers.
     */
    public void getIssuesByIds(final int priority, final Object tag, final List<String> issueIds, final Map<String, Object> fields, final ResultCallback<List<Product2>> callback) {
        // issueIds must be non-null; the ids are joined with semicolons, so ["a1","b2"] becomes
        // "a1;b2", and that one string is both sent and used in the cache key.
        final String argList = StringUtils.join(issueIds.toArray(), ";");

        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                body.put("issueIds", argList);

                // The field selection is optional; null fields leaves issueFields out of the body.
                if (fields != null) {
                    body.put("issueFields", fields);
                }

                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.ISSUE_GET);
                params.put("data", bodyParam);
                return params;
            }

            @Override
            public void onError(int responseCode, ConnectionError error) {
                handleError(error);
                callback.onResult(null, responseCode, error);
            }

            @Override
            public void onSuccess(int responseCode, Map<String, Object> result) {
                // There is no paging flag here, so the response code is passed through unchanged.
                List<Product2> products = parseIssues(result);
                callback.onResult(products, responseCode, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();
        String key = RequestManager.buildKey("getIssuesByIds", argList, fields);
        key = appendSessionToken(key);

        DeliverableRequest request = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(requestCallback)
                .setCacheKey(key)
                .setShouldCache(true)
                .setPriority(priority)
                .setTag(tag)
                .build();

        app.enqueue(request);
    }

    /**
     * Method to retrieve all issues published for a title identifier.
     */
    public void getIssuesForTitle(final int priority, final Object tag, final String titleId, final Date timestamp, final ProductConstants.IssueAvailability filterType,
                                  final Map<String, Object> fields, final int limit, final int offset, final ResultCallback<List<Product2>> callback) {
        final List<String> argList = Collections.singletonList(titleId);

        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                body.put("titleId", titleId);
                // The timestamp is sent as whole seconds since the epoch, with null meaning 0; for
                // example, a Date of 1,700,500 ms becomes 1700 after long division.
                body.put("timestamp", (timestamp != null ? timestamp : new Date(0)).getTime() / 1000);
                // filterType must be non-null, since its bit string form is what goes into the
                // body.
                body.put("filter", filterType.toBitString());

                if (fields != null) {
                    body.put("issueFields", fields);
                }

                putPaging(body, limit, offset);

                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.ISSUE_GET_ALL);
                params.put("data", bodyParam);

                return params;
            }

            @Override
            public void onError(int responseCode, ConnectionError error) {
                handleError(error);
                callback.onResult(null, responseCode, error);
            }

            @Override
            public void onSuccess(int responseCode, Map<String, Object> result) {
                List<Product2> products = parseIssues(result);
                int flags = responseCode;

                // A true moreToLoad turns code 200 into 200 | 0x20000 = 131272; otherwise the code
                // passes through unchanged.
                if (result.containsKey("moreToLoad") && (boolean) result.get("moreToLoad")) {
                    // more items can be loaded
                    flags |= 0x20000;
                }

                callback.onResult(products, flags, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();
        // The key holds the timestamp Date itself rather than its seconds value, along with every
        // filter and paging input.
        String key = RequestManager.buildKey("getIssuesForTitle", titleId, timestamp, filterType, fields, limit, offset);
        key = appendSessionToken(key);

        DeliverableRequest request = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(requestCallback)
                .setCacheKey(key)
                .setShouldCache(true)
                .setPriority(priority)
                .setTag(tag)
                .build();

        app.enqueue(request);
    }

    /**
     * Method to retrieve latest issues for titles.
     */
    public void getLatestIssuesForTitles(final int priority, final Object tag, final List<String> titleIdentifiers, final Date fromDate,
                                         final int limit, final int offset, final int numberOfIssuesByTitle, final boolean groupByTitle,
                                         final ResultCallback<List<Product2>> callback) {
        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                // A null fromDate means the current time, read when getParams runs, and the value
                // is sent in epoch seconds.
                body.put("fromDate", (fromDate != null ? fromDate : new Date()).getTime() / 1000);
                putPaging(body, limit, offset);
                body.put("groupByTitle", groupByTitle);
                // Negative per-title counts are sent as 0, so -3 becomes 0 while 5 stays 5; the
                // cache key keeps the value that was passed in.
                body.put("numberOfIssuesByTitle", numberOfIssuesByTitle >= 0 ? numberOfIssuesByTitle : 0);
                // The id list goes into the body as a list, while getIssuesByIds joins its ids
                // into one string.
                body.put("titleIdentifiers", titleIdentifiers);

                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.ISSUE_GET_LATEST);
                params.put("data", bodyParam);
                return params;
            }

            @Override
            public void onError(int responseCode, ConnectionError error) {
                handleError(error);
                callback.onResult(null, responseCode, error);
            }

            @Override
            public void onSuccess(int responseCode, Map<String, Object> result) {
                List<Product2> products = parseIssues(result);

                int flags = responseCode;
                // For example, code 200 with moreToLoad true is passed on as 131272.
                if (result.containsKey("moreToLoad") && (boolean) result.get("moreToLoad")) {
                    // more items can be loaded
                    flags |= 0x20000;
                }
                callback.onResult(products, flags, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();
        // groupByTitle is in the key, so requests differing only in it use separate cache entries.
        String key = RequestManager.buildKey("getLatestIssuesForTitles", titleIdentifiers, fromDate, limit, offset, numberOfIssuesByTitle, groupByTitle);
        key = appendSessionToken(key);

        // The cast below assumes the chain returned the RequestBuilder itself; it sets cache flag
        // 1, which no other request here sets.
        CachePolicy cachePolicy = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(requestCallback)
                .setCacheKey(key)
                .setShouldCache(true)
                .setPriority(priority)
                .setTag(tag);
        ((RequestBuilder) cachePolicy).setCacheFlags(1);

        DeliverableRequest request = cachePolicy.build();
        app.enqueue(request);
    }

    /**
     * Method to retrieve all sources associated to an openbook article.
     */
    public void getOpenbookSource(final int priority, final Object tag, final String issueId, final String sourceId, final String theme, final ResultCallback<SourceInfo> callback) {
        final List<String> argList = Collections.singletonList(sourceId);

        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                body.put("issueId", issueId);
                body.put("sourceId", sourceId);
                body.put("theme", theme);

                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.ISSUE_GET_OPENBOOK_SOURCE);
                params.put("data", bodyParam);
                return params;
            }

            @Override
            public void onError(int responseCode, ConnectionError error) {
                handleError(error);
                callback.onResult(null, responseCode, error);
            }

            @Override
            public void onSuccess(int responseCode, Map<String, Object> result) {
                // The device id is read when the reply arrives and bundled with the reply and
                // issueId; the OPENBOOK origin marks the result as coming from this request rather
                // than from getSources.
                String deviceId = app.getDeviceInfo().getOpenUdid();
                SourceInfo sourceInfo = new SourceInfo(SourceInfo.Origin.OPENBOOK, result, deviceId, issueId);
                callback.onResult(sourceInfo, responseCode, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();
        // Uses its own prefix and includes the theme, so it never shares a key with getSources.
        String key = RequestManager.buildKey("getOpenbookSource", issueId, sourceId, theme);
        key = appendSessionToken(key);

        DeliverableRequest request = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(requestCallback)
                .setCacheKey(key)
                .setShouldCache(true)
                .setPriority(priority)
                .setTag(tag)
                .build();

        app.enqueue(request);
    }

    /**
     * Method to retrieve all sources associated to an article.
     */
    public void getSources(final int priority, final Object tag, final String issueId, final String zaveId, final ResultCallback<SourceInfo> callback) {
        final List<String> argList = Collections.singletonList(zaveId);

        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                body.put("issueId", issueId);
                body.put("zaveId", zaveId);

                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.ISSUE_GET_SOURCE);
                params.put("data", bodyParam);

                return params;
            }

            @Override
            public void onError(int responseCode, ConnectionError error) {
                handleError(error);
                callback.onResult(null, responseCode, error);
            }

            @Override
            public void onSuccess(int responseCode, Map<String, Object> result) {
                String deviceId = app.getDeviceInfo().getOpenUdid();
                // The result is built the same way as the openbook reply, but tagged with the
                // SOURCES origin.
                SourceInfo sourceInfo = new SourceInfo(SourceInfo.Origin.SOURCES, result, deviceId, issueId);
                callback.onResult(sourceInfo, responseCode, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();
        // The key prefix is "getSource", not the method name; the key is made from issueId and
        // zaveId and then extended by the session token.
        String key = RequestManager.buildKey("getSource", issueId, zaveId);
        key = appendSessionToken(key);

        DeliverableRequest request = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(requestCallback)
                .setCacheKey(key)
                .setShouldCache(true)
                .setPriority(priority)
                .setTag(tag)
                .build();

        app.enqueue(request);
    }
}
