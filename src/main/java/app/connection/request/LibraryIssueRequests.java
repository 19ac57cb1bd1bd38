/*
 * Requests one page of the issues in the user's library from the catalog URL and decodes the reply
 * with IssueRequests.parseIssues. getParams adds paging and the optional issueFields to the body
 * from createTokenParams, then encodes it as "data" for ISSUE_GET_FROM_LIB. The request is cached
 * under a key of limit, offset, fields and the session token. A true moreToLoad is reported by
 * OR-ing 0x20000 into the response code.
 */
package app.connection.request;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import requests.RequestBuilder;
import app.callback2.ResultCallback;
import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.utils.service.error.ConnectionError;
import request.DeliverableRequest;

import java.util.List;
import java.util.Map;

/**
 * Server requests for the issues in the user's library.
 */
public class LibraryIssueRequests extends RequestManager {

    public LibraryIssueRequests(ConnectionManager app) {
        super(app);
    }

    /**
     * Method to retrieve all issues the user has in his library.
     */
    public void getIssuesInLibrary(final int priority,
                                   final Object tag,
                                   final int limit,
                                   final int offset,
                                   final Map<String, Object> fields,
                                   final ResultCallback<List<Product2>> callback) {

        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                // No id is sent here; the body holds only what createTokenParams returns, plus
                // paging and fields.
                putPaging(body, limit, offset);

                if (fields != null) {
                    body.put("issueFields", fields);
                }

                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.ISSUE_GET_FROM_LIB);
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
                // parseIssues turns a reply with no "issues" list into an empty list, so a
                // successful reply never hands null data to the callback.
                List<Product2> products = IssueRequests.parseIssues(result);

                int flags = responseCode;
                // For example, code 200 with moreToLoad true reaches the callback as 131272.
                if (result.containsKey("moreToLoad") && (boolean) result.get("moreToLoad")) {
                    // more items can be loaded
                    flags |= 0x20000;
                }

                callback.onResult(products, flags, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();
        String key = RequestManager.buildKey("getIssuesInLibrary", limit, offset, fields);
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
