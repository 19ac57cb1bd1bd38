/*
 * Fetches the featured entries for a key and a forced locale from the catalog URL and turns each
 * entry map into an ItemContent. getParams builds the body from createTokenParams plus both inputs
 * and encodes it as "data" for FEATURED_ITEM_GET. The request is cached under a key made of the
 * method name, key and forcedLocale, with no session token appended.
 */
package app.connection.request;

import android.content.Context;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import requests.RequestBuilder;
import app.callback2.ResultCallback;
import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import request.DeliverableRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Server requests for featured items.
 */
public class FeaturedItemsRequest extends RequestManager {

    /**
     * Stored at construction and handed to every ItemContent built from a reply.
     */
    private Context context;

    public FeaturedItemsRequest(ConnectionManager app, Context context) {
        super(app);
        this.context = context;
    }

    /**
     * Method to retrieve featured items content for a key and a forced locale.
     */
    public void getFeaturedItems(final int priority, final Object tag, final String key, final String forcedLocale, final ResultCallback<List<ItemContent>> callback) {

        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                body.put("key", key);
                body.put("forcedLocale", forcedLocale);

                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.FEATURED_ITEM_GET);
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
                List<ItemContent> featuredItemContents = new ArrayList<>();

                // A reply without "entries" falls back to an empty list, so the callback gets an
                // empty list rather than null; each ItemContent also receives the caller's key.
                List<Map<String, Object>> entries = CollectionsUtils.optMapListFromMap(result, "entries", new ArrayList<Map<String, Object>>());
                for (Map<String, Object> entry : entries) {
                    featuredItemContents.add(new ItemContent(context, key, entry));
                }

                callback.onResult(featuredItemContents, responseCode, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();
        // requestKey is the cache key, while key is the caller's featured-content key; key goes
        // into the body and also into requestKey.
        String requestKey = RequestManager.buildKey("getFeaturedItems", key, forcedLocale);
        DeliverableRequest request = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(requestCallback)
                .setCacheKey(requestKey)
                .setShouldCache(true)
                .setPriority(priority)
                .setTag(tag)
                .build();

        app.enqueue(request);
    }
}
