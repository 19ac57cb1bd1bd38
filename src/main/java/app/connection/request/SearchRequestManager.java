/*
 * Sends search requests and hands parsed results to a ResultCallback. Issue and title searches go
 * to the store URL as map requests: getParams builds the body only when the builder asks for it,
 * and wraps it under "data" for the SEARCH endpoint. Issue and page content searches are JSON
 * requests to the media URL, with the session search token in the query string. Every request gets
 * a cache key built from its inputs, is marked cacheable and is queued on the connection manager.
 * Each error path calls handleError before reporting a null result.
 */
package app.connection.request;

import android.text.TextUtils;
import android.util.Log;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import app.callback2.ResultCallback;
import app.json.IssueSearchResult;
import app.json.PageSearchResult;
import app.json.SearchField;
import app.json.SearchType;
import app.model2.Detail;
import app.model2.Item;
import request.DeliverableRequest;
import request.JsonRequest;
import requests.JsonRequestBuilder;
import requests.RequestBuilder;

import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequestManager extends RequestManager {

    public SearchRequestManager(ConnectionManager app) {
        super(app);
    }


    /**
     * Searches issues matching the words of query, narrowed by filter; the callback gets the
     * parsed list, or null with the error. query must not be null, because putSearchParams hands
     * it to a StringTokenizer.
     */
    public void searchIssues(int priority, Object tag, final String query,
                             final Map<String, Object> filter,
                             final ResultCallback<List<Product2>> callback) {
        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                // The body is assembled here, when the request builder asks for params, not at the
                // moment searchIssues is called.
                Map<String, Object> params = createSearchParams();
                putSearchParams(params, query, filter, SearchType.ISSUE);
                String body = encodeBody(params);
                Map<String, Object> apiParams = createParams(ApiEndpoint.SEARCH);
                // The encoded search parameters travel as one "data" value beside the endpoint's
                // own parameters.
                apiParams.put("data", body);
                return apiParams;
            }

            @Override
            public void onSuccess(int errorCode, Map<String, Object> rawResponse) {
                List<Product2> results = IssueRequests.parseIssues(rawResponse);
                callback.onResult(results, errorCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int errorCode, ConnectionError error) {
                // handleError runs before the callback, so the shared error handling sees the
                // failure before the caller does.
                handleError(error);

                callback.onResult(null, errorCode, error);
            }
        };

        // Issue and title searches share the store URL and the SEARCH endpoint; only the
        // SearchType and the parser differ.
        String url = app.getConnectionConfig().getStoreUrl();
        // The key covers query and filter; the appended session token keeps cached results of one
        // session from answering another.
        String key = buildKey("searchIssues", query, filter);
        key = appendSessionToken(key);

        DeliverableRequest deliver = new RequestBuilder(app).setUrl(url).setCallback(requestCallback).setCacheKey(key)
                .setShouldCache(true).setPriority(priority).setTag(tag).build();
        app.enqueue(deliver);
    }


    /**
     * Full-text search over issue content using the item's name, limit and offset.
     */
    public void searchIssuesContent(int priority,
                                    Object tag,
                                    final Item item,
                                    final ResultCallback<IssueSearchResult> callback) {
        JsonRequestBuilder.JsonRequestCallback jsonCallback = new JsonRequestBuilder.JsonRequestCallback() {

            @Override
            public JsonRequest.Payload buildPayload() {
                // The token is read when the payload is built, so the request uses the session
                // search token current at send time.
                String querty = buildTokenQuery();

                JSONObject json = new JSONObject();
                try {
                    putPagingParams(json, item.getLimit(), item.getOffset());
                    json.put("query", item.getName());

                } catch (JSONException e) {
                    // A JSONException is only logged: the payload still goes out with whatever
                    // fields were set before it.
                    Log.e("SearchRequestManager", "Error while building params: ", e);
                }

                return new JsonRequest.Payload(querty, json);
            }

            @Override
            public void onSuccess(int errorCode, JSONObject response) {
                try {
                    IssueSearchResult result = new IssueSearchResult(response);
                    callback.onResult(result, errorCode, ConnectionError.NO_ERROR);
                } catch (ParseException e) {
                    // A ParseException becomes the tracker's DecodedResponseError with the
                    // exception message attached, and the result passed on is null.
                    ConnectionError error = app.getTracker().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    error.setAditionalMessage(e.getMessage());
                    callback.onResult(null, errorCode, error);
                }
            }

            @Override
            public void onError(int errorCode, ConnectionError error) {
                handleError(error);
                callback.onResult(null, errorCode, error);
            }
        };

        // Built from limit, offset and name only, with no session token appended, unlike the store
        // searches.
        String key = buildKey("searchIssuesContent", item.getLimit(), item.getOffset(), item.getName());
        String url = app.getConnectionConfig().getMediaUrl() + "/issues/content/_search";

        DeliverableRequest deliver = new JsonRequestBuilder(app).setMethod(1).setUrl(url).setCallback(jsonCallback)
                .setCacheKey(key).setShouldCache(true).setPriority(priority).setTag(tag).build();
        app.enqueue(deliver);
    }

    /**
     * Page content search scoped by the Detail: its title, author and description getters fill
     * issue_id, zave_id and reader_id. Name, limit and offset work as in the issue content search.
     */
    public void searchPagesContent(int priority,
                                    Object tag,
                                    final Detail pagesSearch,
                                    final ResultCallback<PageSearchResult> callback) {
        JsonRequestBuilder.JsonRequestCallback jsonCallback = new JsonRequestBuilder.JsonRequestCallback() {

            @Override
            public JsonRequest.Payload buildPayload() {
                String querty = buildTokenQuery();

                JSONObject json = new JSONObject();
                try {
                    putPagingParams(json, pagesSearch.getLimit(), pagesSearch.getOffset());
                    json.put("query", pagesSearch.getName());
                    json.put("issue_id", pagesSearch.getTitle());
                    json.put("zave_id", pagesSearch.getAuthor());
                    json.put("reader_id", pagesSearch.getDescription());
                    // line_num_chars is sent only for a positive page count; 0 or a negative value
                    // leaves the field out.
                    if(pagesSearch.getPages() > 0){
                        json.put("line_num_chars", pagesSearch.getPages());

                    }
                } catch (JSONException e) {
                    Log.e("SearchRequestManager", "Error while building params: ", e);
                }

                return new JsonRequest.Payload(querty, json);
            }

            @Override
            public void onSuccess(int errorCode, JSONObject response) {
                try {
                    PageSearchResult result = new PageSearchResult(response);
                    callback.onResult(result, errorCode, ConnectionError.NO_ERROR);
                } catch (JSONException e) {
                    ConnectionError error = app.getTracker().getError(ConnectionError.ConnectionErrorType.DecodedResponseError);
                    error.setAditionalMessage(e.getMessage());
                    callback.onResult(null, errorCode, error);
                }
            }

            @Override
            public void onError(int errorCode, ConnectionError error) {
                handleError(error);
                callback.onResult(null, errorCode, error);
            }
        };

        // Every field that reaches the payload, the page count included, is part of the key, so
        // two searches that differ in one field are cached apart.
        String key = buildKey("searchPagesContent", pagesSearch.getLimit(), pagesSearch.getOffset(), pagesSearch.getName(),
                                pagesSearch.getTitle(), pagesSearch.getAuthor(), pagesSearch.getDescription(), pagesSearch.getPages());
        String url = app.getConnectionConfig().getMediaUrl() + "/pages/content/_search";

        DeliverableRequest deliver = new JsonRequestBuilder(app).setMethod(1).setUrl(url).setCallback(jsonCallback)
                .setCacheKey(key).setShouldCache(true).setPriority(priority).setTag(tag).build();
        app.enqueue(deliver);
    }

    /**
     * Same flow as searchIssues, but with SearchType.TITLE, and parsing goes through
     * TitleRequestManager.parseTitles, which reads the "titles" array.
     */
    public void searchTitles(int priority, Object tag, final String query,
                             final Map<String, Object> filter,
                             final ResultCallback<List<PublicationCollection>> callback) {
        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> params = createSearchParams();
                putSearchParams(params, query, filter, SearchType.TITLE);
                String body = encodeBody(params);
                Map<String, Object> apiParams = createParams(ApiEndpoint.SEARCH);
                apiParams.put("data", body);
                return apiParams;
            }

            @Override
            public void onSuccess(int errorCode, Map<String, Object> rawResponse) {
                List<PublicationCollection> results = TitleRequestManager.parseTitles(rawResponse);
                callback.onResult(results, errorCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int errorCode, ConnectionError error) {
                handleError(error);

                callback.onResult(null, errorCode, error);
            }
        };

        String url = app.getConnectionConfig().getStoreUrl();
        String key = buildKey("searchTitles", query, filter);
        key = appendSessionToken(key);

        DeliverableRequest deliver = new RequestBuilder(app).setUrl(url).setCallback(requestCallback).setCacheKey(key)
                .setShouldCache(true).setPriority(priority).setTag(tag).build();
        app.enqueue(deliver);
    }

    /**
     * Returns a query string to append to a URL; the token is looked up anew on each call.
     */
    private String buildTokenQuery() {
        return "?token=" + app.getLoginManager().getSessionSearchToken();
    }

    /**
     * Fills params with the query words joined by semicolons, the filter under the field name for
     * the search type, and a one-item "entities" list naming that type.
     */
    private static void putSearchParams(Map<String, Object> params,
                                        String query,
                                        Map<String, Object> filter,
                                        SearchType searchType) {
        // Space is the only delimiter, so tabs and newlines stay inside tokens; a null query
        // throws here.
        StringTokenizer st = new StringTokenizer(query, " ");

        String key = "";
        String tokens = "";
        // Example: "red  blue car" gives "red;blue;car", and the double space adds no empty token.
        // A blank query sets no "tokens" key at all.
        while (st.hasMoreElements()) {
            String token = st.nextElement().toString();
            if (!TextUtils.isEmpty(token)) {
                if (TextUtils.isEmpty(tokens)) {
                    tokens = token;
                } else {
                    tokens += ";" + token;
                }
            }
        }
        if (!TextUtils.isEmpty(tokens)) {
            params.put("tokens", tokens);
        }
        // The filter map is stored as given, under the ISSUE, TITLE or CATEGORY field name; a null
        // filter adds nothing.
        if (filter != null) {
            if (searchType.equals(SearchType.ISSUE)) {
                key = SearchField.ISSUE_FIELD.getValue();
            } else if (searchType.equals(SearchType.TITLE)) {
                key = SearchField.TITLE_FIELD.getValue();
            } else if (searchType.equals(SearchType.CATEGORY)) {
                key = SearchField.CATEGORY_FIELD.getValue();
            }
            params.put(key, filter);
        }

        // Although entities is a list, it carries a single value: the searched type's own value.
        List<String> entities = new ArrayList<String>();
        entities.add(searchType.getValue());
        params.put("entities", entities);

    }

    /**
     * Offset goes to "from" and limit to "size": limit 20 with offset 40 sends from=40 and
     * size=20.
     */
    private static void putPagingParams(JSONObject params, int limit, int offset) throws JSONException {
        params.put("from", offset);
        params.put("size", limit);
    }

}
