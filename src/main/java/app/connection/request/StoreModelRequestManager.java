/*
 * Fetches a store layout from the core URL and turns it into a StitchInfo holding a tree of widget
 * infos. getParams sends the key and a locale code. onSuccess reads the top-level "elements" list,
 * merges each element's Base64-encoded "data" JSON into it, and lets buildInfo pick a WidgetInfo
 * subclass from the "type" and "render" values. Subscription containers recurse through
 * buildSubElements, whose children carry plain JSON in "data". A second request lists the locales
 * a key exists in, and getStoreModelsForLocales chains onto it to produce one StitchInfo per
 * locale.
 */
package app.connection.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.account.ApiEndpoint;
import app.account.ConnectionManager;
import app.callback2.ResultCallback;
import app.connection.JsonQueryUtils;
import request.DeliverableRequest;
import requests.RequestBuilder;

import com.ralvavan.stitch.domain.model.info.AutofillWidgetInfo;
import com.ralvavan.stitch.domain.model.info.CachedParallaxWidgetInfo;
import com.ralvavan.stitch.domain.model.info.ContainerWidgetInfo;
import com.ralvavan.stitch.domain.model.info.HideSubscribedInfo;
import com.ralvavan.stitch.domain.model.info.LabelWidgetInfo;
import com.ralvavan.stitch.domain.model.info.LimitedWidgetInfo;
import com.ralvavan.stitch.domain.model.info.NativeWidgetInfo;
import com.ralvavan.stitch.domain.model.info.PagerInfo;
import com.ralvavan.stitch.domain.model.info.ParallaxWidgetInfo;
import com.ralvavan.stitch.domain.model.info.RichTextInfo;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.domain.model.info.VideoInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoreModelRequestManager extends RequestManager {

    /**
     * Passed to every widget info constructor called while building the response.
     */
    private Context context;

    public StoreModelRequestManager(ConnectionManager app, Context context) {
        super(app);
        this.context = context;
    }

    /**
     * Requests the store model for key and locale; the callback gets the StitchInfo with its
     * widgets, or null with the error.
     */
    public void getStoreModel(int priority, Object tag, final String key, final Locale locale, final ResultCallback<StitchInfo> callback) {
        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> params = createTokenParams();

                // An empty key is sent as null, the same as no key.
                String keyParameter = TextUtils.isEmpty(key) ? null : key;
                params.put("key", keyParameter);

                if (locale != null) {
                    // The country code wins over the language: Locale("fr", "CA") sends "CA",
                    // while Locale("fr") has an empty country and sends "fr". A null locale sends
                    // no "locale" field.
                    String country = locale.getCountry();
                    params.put("locale", TextUtils.isEmpty(country) ? locale.getLanguage() : country);
                }

                String body = encodeBody(params);
                Map<String, Object> apiParams = createParams(ApiEndpoint.STORE_MODEL_GET);
                apiParams.put("data", body);
                return apiParams;
            }

            @Override
            public void onSuccess(int errorCode, Map<String, Object> rawResponse) {
                StitchInfo storeInfo = new StitchInfo(rawResponse);
                // When "elements" is missing, buildElements receives null and returns an empty
                // list, so the StitchInfo still gets a non-null widget list.
                List<Map<String, Object>> elements = CollectionsUtils.optMapListFromMap(rawResponse, "elements", null);
                List<WidgetInfo> wigetsList = buildElements(elements);
                storeInfo.setWidgets(wigetsList);

                callback.onResult(storeInfo, errorCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int errorCode, ConnectionError error) {
                handleError(error);

                callback.onResult(null, errorCode, error);
            }

            // Maps one element to a WidgetInfo, or to null when no rule matches. The checks for
            // type VIEW, FEATURED_ITEM and SUBSCRIPTION ignore case and run first; the rest are
            // case-sensitive and mostly key on render. Example: type "video" with render "Banner"
            // misses the VIDEO test and becomes a ParallaxWidgetInfo.
            private WidgetInfo buildInfo(Map<String, Object> rawResponse) {
                WidgetInfo result = null;
                String type = CollectionsUtils.optStringFromMap(rawResponse, "type", "");
                String display = CollectionsUtils.optStringFromMap(rawResponse, "render", "");

                if ("VIEW".equalsIgnoreCase(type)) {
                    result = new NativeWidgetInfo(context, rawResponse);

                } else if ("FEATURED_ITEM".equalsIgnoreCase(type)) {
                    result = new PagerInfo(context, rawResponse);

                } else if ("SUBSCRIPTION".equalsIgnoreCase(type)) {
                    // A subscription element holds its own "elements" list; buildSubElements calls
                    // buildInfo on each child, so containers can nest.
                    ContainerWidgetInfo hideSubscribedInfo = new HideSubscribedInfo(context, rawResponse);
                    List<Map<String, Object>> elements = CollectionsUtils.optMapListFromMap(rawResponse, "elements", null);
                    List<WidgetInfo> wigetsList = buildSubElements(hideSubscribedInfo, elements);
                    hideSubscribedInfo.setWidgetInfos(wigetsList);

                    result = hideSubscribedInfo;
                } else if ("Banner".equals(display)) {
                    if ("VIDEO".equals(type)) {
                        result = new VideoInfo(context, rawResponse);
                    } else if ("HTML_WEB".equals(type)) {
                        result = new CachedParallaxWidgetInfo(context, rawResponse);
                    } else {
                        result = new ParallaxWidgetInfo(context, rawResponse);
                    }
                } else if ("richText".equals(type)) {
                    result = new RichTextInfo(context, rawResponse);

                } else if ("List".equals(display)) {
                    result = new LimitedWidgetInfo(context, rawResponse);

                } else if ("Grid".equals(display)) {
                    result = new AutofillWidgetInfo(context, rawResponse);

                } else if("Card".equals(display)){
                    result = new LabelWidgetInfo(context, rawResponse);
                }
                return result;
            }

            // Decodes the Base64 text, reads it as UTF-8 and parses the JSON into a map. Any
            // failure prints the stack trace and returns an empty map, so the element keeps only
            // its own fields.
            private Map<String, Object> decodeData(String dataString) {
                Map<String, Object> result = new HashMap<>();
                try {
                    byte[] data = Base64.decode(dataString, 0);
                    String jsonString = new String(data, "UTF-8");
                    result = JsonQueryUtils.parseJsonToMap(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            // Builds the children of a container. Unlike the top level, each child's "data" is
            // plain JSON, and the raw "data" entry is removed before the parsed keys are merged
            // in, overwriting keys of the same name.
            private List<WidgetInfo> buildSubElements(WidgetInfo parentWidget, List<Map<String, Object>> rawResponse) {
                List<WidgetInfo> result = new ArrayList<>();
                WidgetInfo widgetInfo;
                if (rawResponse != null) {
                    int i = 0;
                    for (Map<String, Object> map : rawResponse) {
                        String data = CollectionsUtils.optStringFromMap(map, "data", "");
                        map.remove("data");
                        Map<String, Object> mapData = JsonQueryUtils.parseJsonToMap(data);
                        map.putAll(mapData);
                        widgetInfo = buildInfo(map);
                        if (widgetInfo != null) {
                            // Ids and order count only the children that were built. With parent
                            // id "p" and three elements whose second is unrecognised, the ids are
                            // "p--0" and "p--1", with orders 0 and 1.
                            widgetInfo.setId(parentWidget.getId() +  "--" + i);

                            // A child without a positive height of its own takes the parent's
                            // height.
                            if (widgetInfo.getHeight() <= 0) {
                                widgetInfo.setHeight(parentWidget.getHeight());
                            }

                            widgetInfo.setOrder(i);
                            result.add(widgetInfo);
                            i++;
                        }
                    }
                }
                return result;
            }

            // Top-level elements keep their encoded "data" entry, and the decoded fields are
            // merged over the element. Unmatched elements are skipped without using an order slot.
            private List<WidgetInfo> buildElements(List<Map<String, Object>> rawResponse) {
                List<WidgetInfo> result = new ArrayList<>();
                WidgetInfo widgetInfo;
                if (rawResponse != null) {
                    int i = 0;
                    for (Map<String, Object> map : rawResponse) {
                        String data = CollectionsUtils.optStringFromMap(map, "data", "");
                        Map<String, Object> mapData = decodeData(data);
                        map.putAll(mapData);
                        widgetInfo = buildInfo(map);
                        if (widgetInfo != null) {

                            widgetInfo.setOrder(i);
                            result.add(widgetInfo);
                            i++;
                        }
                    }
                }
                return result;
            }
        };

        String url = app.getConnectionConfig().getCoreUrl();
        // The cache key comes from key and locale alone and carries no session token.
        String apiKey = buildKey("getStoreModel", key, locale);
        DeliverableRequest deliver = new RequestBuilder(app).setUrl(url).setCallback(requestCallback).setCacheKey(apiKey)
                .setShouldCache(true).setPriority(priority).setTag(tag).build();
        app.enqueue(deliver);
    }

    /**
     * Asks which locales exist for key. The callback gets the strings from the response's "issues"
     * list (empty when that list is missing), or null on error.
     */
    public void getStoreModelLocales(int priority, Object tag, final String key, final ResultCallback<List<String>> callback) {
        RequestBuilder.MapRequestCallback requestCallback = new RequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> params = createTokenParams();

                String keyParameter = TextUtils.isEmpty(key) ? null : key;
                params.put("key", keyParameter);

                String body = encodeBody(params);
                Map<String, Object> apiParams = createParams(ApiEndpoint.STORE_MODEL_LOCALES);
                apiParams.put("data", body);
                return apiParams;
            }

            @Override
            public void onSuccess(int errorCode, Map<String, Object> rawResponse) {
                List<String> storeInfo = CollectionsUtils.optStringListFromMap(rawResponse, "issues", new ArrayList<String>());

                callback.onResult( storeInfo, errorCode, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int errorCode, ConnectionError error) {
                handleError(error);

                callback.onResult(null, errorCode, error);
            }
        };

        String url = app.getConnectionConfig().getCoreUrl();
        String apiKey = buildKey("getStoreModelLocalizations", key);
        DeliverableRequest deliver = new RequestBuilder(app).setUrl(url).setCallback(requestCallback).setCacheKey(apiKey)
                .setShouldCache(true).setPriority(priority).setTag(tag).build();
        app.enqueue(deliver);
    }

    /**
     * Turns the locale list into StitchInfo objects holding only key and locale; no store model is
     * fetched per locale. On error or a null list the callback gets an empty list rather than
     * null, along with the original status and error.
     */
    public void getStoreModelsForLocales(int priority, Object tag, final String key, final ResultCallback<List<StitchInfo>> callback) {
        getStoreModelLocales(priority, tag, key, new ResultCallback<List<String>>() {
            @Override
            public void onResult(List<String> result, int statusCode, ConnectionError error) {
                List<StitchInfo> storeInfos = new ArrayList<>();

                if (ConnectionError.isSuccess(error) && result != null) {
                    for(String locale : result) {
                        StitchInfo storeInfo = new StitchInfo(key, locale);
                        storeInfos.add(storeInfo);
                    }
                }

                callback.onResult(storeInfos, statusCode, error);
            }
        });
    }

}
