/*
 * Builds and queues authenticated purchase and subscription calls to the core URL: buying an issue
 * with a store receipt, restoring purchases, subscribing to a title, getting an issue through a
 * subscription, and listing the user's subscriptions, either all of them or those for one title.
 * Each public method wraps its request in a MapRequestCallback. Its getParams puts a token map,
 * encoded by encodeBody, under the "data" entry of the endpoint's base parameters. Receipt and
 * signature first pass through buildReceiptJson, so the server gets that JSON as a string value
 * inside the encoded body. Errors go through the inherited handleError before the caller's
 * ResultCallback runs, and subscription lists are turned into Offer objects by parseProducts.
 */
package app.connection.request;

import android.text.TextUtils;
import android.util.Base64;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import app.callback2.ResultCallback;
import com.ralvavan.dp.connection.model.Offer;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import request.DeliverableRequest;
import requests.RequestBuilder;

public class PurchaseRequestManager extends RequestManager {

    private Gson gson2;

    public PurchaseRequestManager(ConnectionManager app) {
        super(app);
        gson2 = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
    }

    /**
     * Returns the receipt payload as a JSON string, or "" when both receipt and signature are
     * empty; in that case version and the sandbox flag are dropped too. Receipt and signature are
     * converted to UTF-8 bytes and then to standard Base64 with no padding and no line breaks, so
     * a receipt "ab" becomes "YWI" rather than "YWI=". Keys come from a HashMap, so their order in
     * the JSON is not fixed.
     */
    private String buildReceiptJson(String receipt, String signature, String version, boolean isSandBox) {
        String result = "";
        // Only one of the two has to be present; the missing one is left out of the map rather
        // than sent as an empty value.
        if (!TextUtils.isEmpty(receipt) || !TextUtils.isEmpty(signature)) {
            Map<String, Object> gParams = new HashMap<String, Object>();
            if (!TextUtils.isEmpty(receipt)){
                gParams.put("receipt", Base64.encodeToString(receipt.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP)); // encode the receipt with Base64
            }
            if (!TextUtils.isEmpty(signature))
                gParams.put("signature", Base64.encodeToString(signature.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP)); // encode the signature with Base64
            if (!TextUtils.isEmpty(version))
                gParams.put("version", version);
            // The sandbox key is written only when the flag is true, and then as the string "true"
            // rather than a JSON boolean; false leaves the key out.
            if (isSandBox)
                gParams.put("sandbox", String.valueOf(isSandBox));
            result = gson2.toJson(gParams);
        }
        return result;
    }

    /**
     * Reports the purchase of one issue, sending the receipt payload under "receipt" next to
     * issueId in the token map. The callback never carries a value: on success it gets null, the
     * status code and NO_ERROR, and on failure it gets null, the code and the error after
     * handleError has run.
     */
    public void acquireIssue(final String issueId, final String receipt, final String signature, final String version, final boolean isSandBox, final ResultCallback<Void> result) {
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                // The receipt JSON becomes a plain string value in the token map, so encodeBody
                // serializes it as an escaped string inside the body and then encodes the whole
                // body.
                final String gReceipt = buildReceiptJson(receipt, signature, version, isSandBox);
                Map<String, Object> gParams = createTokenParams();
                gParams.put("issueId", issueId);
                gParams.put("receipt", gReceipt);
                String body = encodeBody(gParams);

                // Outer map: base parameters carrying the endpoint's path segment and key, with
                // the encoded token map under "data". When the connection is down, both builders
                // return empty maps and encodeBody returns null, so "data" is null.
                Map<String, Object> params = createParams(ApiEndpoint.ISSUE_ACQUIRE);
                params.put("data", body);
                return params;
            }

            @Override
            public void onError(int code, ConnectionError error) {
                // handleError runs first, so any logout, forced login or error broadcast it
                // triggers has already happened when the caller sees the failure.
                handleError(error);
                result.onResult(null, code, error);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> data) {
                // The response map is ignored; only the status code reaches the caller.
                result.onResult(null, statusCode, ConnectionError.NO_ERROR);
            }

        };
        String url = app.getConnectionConfig().getCoreUrl();
        // The cache key lists every argument except the callback, including the raw receipt and
        // signature, and it is not combined with the session token.
        String gKey = buildKey("acquireIssue", issueId, receipt, signature, version, isSandBox);
        // Authenticated request with fixed priority 2 and no tag, unlike the subscription
        // listings, which take priority and tag from the caller.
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
     * Same flow as acquireIssue without an issue id, sent to PURCHASE_RESTORE; the cache key
     * starts with "restoreTransaction" rather than the method name.
     */
    public void restorePurchases(final String receipt, final String signature, final String version, final boolean isSandBox, final ResultCallback<Void> result) {
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {

                Map<String, Object> gParams = createTokenParams();
                String gReceipt = buildReceiptJson(receipt, signature, version, isSandBox);
                gParams.put("receipt", gReceipt);

                String body = encodeBody(gParams);

                Map<String, Object> params = createParams(ApiEndpoint.PURCHASE_RESTORE);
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
        String gKey = buildKey("restoreTransaction", receipt, signature, version, isSandBox);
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
     * Get all user subscription
     */
    public void getAllUserSubscriptions(int priority, Object tag, final ResultCallback<List<Offer>> result) {

        // Lists the user's subscriptions. The token map is the whole body, with no extra fields,
        // and priority and tag come from the caller.
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public void onError(int statusCode, ConnectionError error) {
                handleError(error);
                result.onResult(null, statusCode, error);
            }


            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> gParams = createTokenParams();

                String body = encodeBody(gParams);

                Map<String, Object> params = createParams(ApiEndpoint.PURCHASE_GET_ALL_SUBS);
                params.put("data", body);
                return params;
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> data) {
                // parseProducts turns the response into Offers, and that list goes to the caller
                // with the unchanged status code.
                List<Offer> offerList = parseProducts(data);
                result.onResult(offerList, statusCode, ConnectionError.NO_ERROR);
            }

        };
        String url = app.getConnectionConfig().getCoreUrl();
        String key = buildKey("getAllUserSubscriptions");
        // The account token from user data is appended after buildKey, so cached results of this
        // listing are kept apart for each account token.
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
     * Get the list of subscriptions productId for the user by titleId
     */
    public void getTitleSubscriptions(int priority, Object tag, final String titleId, final ResultCallback<List<Offer>> result) {

        // Same flow as getAllUserSubscriptions, with titleId added to both the token map and the
        // cache key, sent to TITLE_GET_SUBS.
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> gParams = createTokenParams();
                gParams.put("titleId", titleId);
                String body = encodeBody(gParams);

                Map<String, Object> params = createParams(ApiEndpoint.TITLE_GET_SUBS);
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
                // Like the full listing, the caller gets whatever parseProducts built, even if the
                // response held no products.
                List<Offer> offerList = parseProducts(data);
                result.onResult(offerList, statusCode, ConnectionError.NO_ERROR);
            }

        };
        String url = app.getConnectionConfig().getCoreUrl();
        String key = buildKey("getUserSubscriptionsForTitle", titleId);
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
     * Subscribe to a title from a given product
     */
    public void subscribeToTitle(final String productId, final String titleId, final String receipt, final String signature, final String version, final boolean isSandBox, final ResultCallback<Void> result) {

        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                // Subscription purchase: titleId, the receipt payload from buildReceiptJson and
                // productId share the token map, and the request goes to TITLE_SUBSCRIBE.
                final String gReceipt = buildReceiptJson(receipt, signature, version, isSandBox);
                Map<String, Object> gParams = createTokenParams();
                gParams.put("titleId", titleId);
                gParams.put("receipt", gReceipt);
                gParams.put("productId", productId);
                String body = encodeBody(gParams);

                Map<String, Object> params = createParams(ApiEndpoint.TITLE_SUBSCRIBE);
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
        // The key covers every argument except the callback, so a retry with the same product,
        // title and receipt gets the same key.
        String gKey = buildKey("subscribeToTitle", productId, titleId, receipt, signature, version, isSandBox);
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
     * Turns the response's "products" array into Offers, one per element and in response order,
     * each built from the element's nested "product" map. An empty list and an empty map are
     * passed as fallbacks for a missing array and a missing "product" object. For example,
     * {"products":[{"product":{...}},{"product":{...}}]} gives a list of two Offers.
     */
    private static List<Offer> parseProducts(Map<String, Object> responseMap) {
        List<Offer> gOfferList = new ArrayList<Offer>();
        List<HashMap<String, Object>> gOfferListJSON = CollectionsUtils.optHashMapListFromMap(responseMap, "products", new ArrayList<HashMap<String, Object>>());
        for (HashMap<String, Object> gProductJson : gOfferListJSON) {
            Offer gOffer = new Offer(CollectionsUtils.optHashMapFromMap(gProductJson, "product", new HashMap<String, Object>()));
            gOfferList.add(gOffer);
        }
        return gOfferList;
    }

    /**
     * Authorize a user to access to an issue through a subscription
     *
     * @param issueFields map of field Parameters and valued needed to acquire the issue
     */
    public void acquireIssueWithSubscription(final String issueId, final Map<String, Object> issueFields, final ResultCallback<Void> result) {
        // Access through a subscription sends no receipt payload. The token map holds issueId,
        // receipt set to null, and issueFields nested as a map when the caller supplied one.
        RequestBuilder.MapRequestCallback callback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {

                Map<String, Object> gParams = createTokenParams();

                gParams.put("issueId", issueId);
                // An explicit null here takes the place of the receipt JSON string that
                // acquireIssue sends.
                gParams.put("receipt", null);
                if (issueFields != null) {
                    gParams.put("issueFields", issueFields);
                }

                String body = encodeBody(gParams);

                Map<String, Object> params = createParams(ApiEndpoint.ISSUE_ACQUIRE_WITH_SUB);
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
        // Keyed by issueId alone, so two calls for the same issue with different issueFields share
        // one cache key.
        String gKey = buildKey("acquireIssueWithSubscription", issueId);
        DeliverableRequest gRequest = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(callback)
                .setCacheKey(gKey)
                .setAuthenticated(true)
                .setPriority(2)
                .build();
        app.enqueue(gRequest);
    }

}
