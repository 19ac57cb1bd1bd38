/*
 * Fetches a single category or a category's contents from the catalog URL and turns the map
 * replies into model objects. Each public method captures its inputs in a MapRequestCallback. Its
 * getParams builds a body starting from createTokenParams, encodes it and sends it as "data"
 * beside the endpoint params. The request is then built with a cache key and enqueued on the
 * ConnectionManager held as app. Replies arrive in onSuccess or onError, and each calls
 * callback.onResult once, with null data and the error on failure. Category contents come back as
 * one CategoryItems holding issues, titles and sub-categories.
 */
package app.connection.request;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import app.account.ProductConstants;
import requests.CachePolicy;
import requests.RequestBuilder;
import app.callback2.ResultCallback;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import app.query.Filter;
import request.DeliverableRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server requests for categories and their content.
 */
public class CategoryRequests extends RequestManager {
    /**
     * The ConnectionManager goes up to RequestManager and is reached below as app for the config,
     * device data and the queue.
     */
    public CategoryRequests(ConnectionManager app) {
        super(app);
    }

    /**
     * Method to retrieve a category by its identifier.
     */
    public void getCategoryById(final int priority, final Object tag, final String categoryId, final ResultCallback<Category2> callback) {
        // The category is fetched with CATEGORY_GET and sent to the catalog URL under a key built
        // from categoryId alone.
        final List<String> argList = Collections.singletonList(categoryId);

        // The body is built only when getParams is called, and it reads the captured final
        // categoryId at that point.
        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                body.put("categoryId", categoryId);

                // The whole body map is encoded into one value and sent as "data" next to the
                // params that createParams returns for CATEGORY_GET.
                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.CATEGORY_GET);
                params.put("data", bodyParam);

                return params;
            }

            @Override
            public void onError(int responseCode, ConnectionError error) {
                // handleError sees the error before the caller does; the caller then gets null
                // data with the raw response code.
                handleError(error);
                callback.onResult(null, responseCode, error);
            }

            @Override
            public void onSuccess(int responseCode, Map<String, Object> result) {
                // A missing or empty "category" map leaves category2 null, yet it is still
                // reported as success with NO_ERROR, so callers must check for null.
                HashMap<String, Object> category = CollectionsUtils.optHashMapFromMap(result, "category", null);
                Category2 category2 = null;
                if (category != null && !category.isEmpty()) {
                    category2 = new Category2(category);
                }
                callback.onResult(category2, responseCode, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();
        String key = RequestManager.buildKey("getCategoryById", categoryId);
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
     * Method to retrieve all items contained by a category: its issues, titles and sub-categories.
     */
    public void getCategoryItems(final int priority, final Object tag, Filter filter, final ResultCallback<List<CategoryItems>> callback) {
        // filter must be non-null; its values are read once into finals so that getParams and the
        // cache key see the same inputs.
        final String categoryId = filter.getName();
        final Map extras = filter.getExtras();
        final int limit = filter.getLimit();
        final int offset = filter.getOffset();
        final boolean exact = filter.isExact();
        final ProductConstants.IssueAvailability issueAvailability = filter.getMode();

        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> body = createTokenParams();
                body.put("categoryId", categoryId);
                // The exact flag is sent under the name getCategories.
                body.put("getCategories", exact);
                // issueAvailability must be non-null, since its bit string form is what goes into
                // the body.
                body.put("filter", issueAvailability.toBitString());

                // issueFields is sent only when the filter carries extras; with null extras the
                // key is left out of the body.
                if (extras != null) {
                    body.put("issueFields", extras);
                }

                putPaging(body, limit, offset);

                String bodyParam = encodeBody(body);
                Map<String, Object> params = createParams(ApiEndpoint.CATEGORY_GET_ITEMS);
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
                List<Product2> issues = new ArrayList<>();
                List<PublicationCollection> titles = new ArrayList<>();
                List<Category2> categories = new ArrayList<>();

                // If "content" is absent, all three lists stay empty and the caller still receives
                // one CategoryItems.
                HashMap<String, Object> content = CollectionsUtils.optHashMapFromMap(result, "content", null);
                if (content != null) {
                    // Retrieve categories
                    List<HashMap<String, Object>> categoryItems = CollectionsUtils.optHashMapListFromMap(content, "categories", null);
                    if (categoryItems != null) {
                        for (HashMap<String, Object> categoryItem : categoryItems) {
                            // Each list entry wraps its object under a "category" key; the inner
                            // map is passed on even when it is null.
                            HashMap<String, Object> categoryMap = CollectionsUtils.optHashMapFromMap(categoryItem, "category", null);
                            categories.add(new Category2(categoryMap));
                        }
                    }

                    // Retrieve issues
                    List<HashMap<String, Object>> issuesItems = CollectionsUtils.optHashMapListFromMap(content, "issues", null);
                    if (issuesItems != null) {
                        for (HashMap<String, Object> issueItem : issuesItems) {
                            // Same wrapper pattern as categories, with "issue" as the inner key.
                            HashMap<String, Object> issueMap = CollectionsUtils.optHashMapFromMap(issueItem, "issue", null);
                            issues.add(new Product2(issueMap));
                        }
                    }

                    // Retrieve titles
                    List<HashMap<String, Object>> titlesItems = CollectionsUtils.optHashMapListFromMap(content, "titles", null);
                    if (titlesItems != null) {
                        for (HashMap<String, Object> titleItem : titlesItems) {
                            // Same wrapper pattern again, with "title" as the inner key.
                            HashMap<String, Object> titleMap = CollectionsUtils.optHashMapFromMap(titleItem, "title", null);
                            titles.add(new PublicationCollection(titleMap));
                        }
                    }


                }

                // The result is always a one-element list from Collections.singletonList, which
                // rejects add and remove.
                List<CategoryItems> results = Collections.singletonList(new CategoryItems(issues, titles, categories));

                // The response code also serves as a flag word; for example, code 200 with
                // moreToLoad true is passed on as 200 | 0x20000 = 131272, and with moreToLoad
                // absent or false it stays 200.
                int flags = responseCode;

                if (result.containsKey("moreToLoad") && (boolean) result.get("moreToLoad")) {
                    // more items can be loaded
                    flags |= 0x20000;
                }

                callback.onResult(results, flags, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCatalogUrl();

        // Every value that shapes the body is part of the key, and appendSessionToken then extends
        // it.
        String key = RequestManager.buildKey("getCategoryItems", categoryId, offset, limit, exact, issueAvailability, extras);
        key = appendSessionToken(key);

        // The chain is kept as a CachePolicy and built in a separate step before being enqueued.
        CachePolicy cachePolicy = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(requestCallback)
                .setCacheKey(key)
                .setShouldCache(true)
                .setPriority(priority)
                .setTag(tag);

        DeliverableRequest request = cachePolicy.build();
        app.enqueue(request);
    }

    /**
     * A read-only holder for one getCategoryItems reply; its lists are stored and returned as
     * given, and getCategoryItems always passes non-null lists.
     */
    public static class CategoryItems {
        private final List<Product2> issues;
        private final List<PublicationCollection> titles;
        private final List<Category2> categories;

        CategoryItems(List<Product2> issues, List<PublicationCollection> titles,
                      List<Category2> categories) {
            this.issues = issues;
            this.titles = titles;
            this.categories = categories;
        }

        public List<Category2> getCategories() {
            return categories;
        }

        public List<Product2> getIssues() {
            return issues;
        }

        public List<PublicationCollection> getTitles() {
            return titles;
        }
    }
}
