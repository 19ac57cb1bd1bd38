/*
 * Single entry point for the magazine back end. One lazily created instance holds four Retrofit
 * services (two versioned API services, a JSON content service and a tracking service), all built
 * from one shared Gson configuration. Calls that need a signed-in user first ask RaeApi for an
 * access token, or for an access token plus an RA token, and send the HTTP request from inside
 * that token callback. Most B2B calls instead send a bid or a B2B token in a header, and public
 * content calls send no token at all. Results reach callers through RequestCallback,
 * ResponseCallback, LoadListener, PlaningSlotCallback or plain Retrofit callbacks, depending on
 * the method. Page tracking is the one synchronous path: it batches stored page views and sends
 * one blocking request per batch.
 */
package jp.co.valvilio.magazine.provider.api;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import session.UserSessionHolder;

import jp.co.valvilio.magazine.provider.api.deserializer.CategoriesResponseDeserializer;
import jp.co.valvilio.magazine.provider.api.deserializer.FavoriteCategoriesResponseDeserializer;
import jp.co.valvilio.magazine.provider.api.deserializer.RankingResponseDeserializer;

import app.api.response.B2BAuthenticateWiFiResponse;
import app.api.response.B2BMemberInfoResponse;
import app.api.response.BaseResponse;
import app.api.response.FreeAccessCheckResponse;
import app.api.response.FreeAccessRegisterResponse;
import app.api.response.HomeSectionsResponse;
import app.api.response.MemberInfoResponse;
import app.api.response.PageListResponse;
import app.api.response.PageRankingResponse;
import app.api.response.RelatedIssuesResponse;
import app.api.response.SubscriptionResponse;
import app.api.response.RecommendedIssuesResponse;

import io.realm.RealmObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.B2BMemberInfo;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.MemberInfo;
import jp.co.valvilio.magazine.model.TocInfo;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.model.db.FavoriteCategories;
import jp.co.valvilio.magazine.model.db.FavoriteCategory;
import jp.co.valvilio.magazine.model.db.Ranking;
import jp.co.valvilio.magazine.model.db.TrackingPage;
import jp.co.valvilio.magazine.mvvm.model.SliderResponse;
import jp.co.valvilio.magazine.mvvm.model.response.HomeContentResponse;
import jp.co.valvilio.magazine.mvvm.model.response.MembershipAvailableList;
import jp.co.valvilio.magazine.mvvm.model.response.MsInfoResponse;
import jp.co.valvilio.magazine.mvvm.model.response.SearchLatestTitles;
import jp.co.valvilio.magazine.mvvm.model.response.TrendWordListResponse;
import jp.co.valvilio.magazine.mvvm.view.fragment.ShKeywordSearchFragment;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.api.response.B2BAuthenticationResponse;
import jp.co.valvilio.magazine.util.DeviceUtil;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.AppLogger;

import app.api2.HomePageRankingHolder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * createService2 and the base createGsonBuilder are inherited; this class only customises the Gson
 * builder.
 */
public class RingApi extends BaseApi {

    /**
     * Created by the first getInstance call and then kept in this static field; no code here
     * clears it.
     */
    private static RingApi instance;
    private final TrackingService trackingService;
    private final JsonService jsonService;
    /**
     * Package-private so that MemberInfoTokenListener can send the member-info call through it;
     * apiV2 is used only by verifyEntitlement2.
     */
    ApiService apiV1;
    ApiService apiV2;

    /**
     * Builds the Gson configuration once and shares it across all four services, so the ranking
     * and category adapters and the RealmObject field exclusion apply to every response parsed
     * here. The constructor is private, so instances come only from getInstance.
     */
    private RingApi() {

        GsonBuilder gsonBuilder = createGsonBuilder();

        apiV2 = createService2(ApiService.class, "https://api.magazine.example/v2.0", gsonBuilder);

        apiV1 = createService2(ApiService.class, "https://api.magazine.example/v1.0", gsonBuilder);

        jsonService = createService2(JsonService.class, "https://magazine.example/json/v1.0", gsonBuilder);

        trackingService = createService2(TrackingService.class, "https://track.magazine.example/v1.0", gsonBuilder);
    }

    /**
     * Creates the instance on first use; later calls return the same object with its already-built
     * services.
     */
    public static RingApi getInstance() {

        if (instance == null) {
            instance = new RingApi();
        }

        return instance;
    }

    /**
     * URL-encodes the device model as UTF-8 because it ends up as a path segment in the device
     * registration calls, so a model such as "AB 12" becomes "AB+12". If encoding throws, the
     * error is logged and the literal "unknown" is used, so registration still goes ahead.
     */
    private String getEncodedDeviceName() {

        String deviceName;
        try {
            deviceName = URLEncoder.encode(DeviceUtil.getDeviceModel(), "UTF-8");
        } catch (Exception e) {
            AppLogger.instance.error("failed to encode device name. fall back to the default one", e);
            deviceName = "unknown";
        }
        return deviceName;
    }

    /**
     * Converts the TOC data to a JsonObject up front, then waits for an access token and posts the
     * result. The conversion happens before the asynchronous token request, so later changes to
     * tocInfo do not affect what is sent.
     */
    public void registerTocInfo2(TocInfo tocInfo, final RaeApi.RequestCallback<BaseResponse> callback) {

        // A plain GsonBuilder is used here, not createGsonBuilder, so the custom type adapters and
        // the RealmObject field exclusion play no part in this conversion; Gson's own defaults,
        // such as skipping static and transient fields and dropping nulls, still apply.
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(tocInfo, TocInfo.class);
        final JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
        // Raw Callback adapter that forwards the decoded BaseResponse or the RetrofitError to the
        // caller's RequestCallback.
        final Callback responseCallback = new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse result, Response response) {

                callback.onSucceeded(result);
            }

            @Override
            public void failure(RetrofitError error) {

                callback.onFailed(error);
            }
        };

        // The lambda runs only once RaeApi delivers an access token. It then hands that token to
        // registerTocInfoWithToken along with the prepared body and adapter.
        RaeApi.INSTANCE.requestWithRaeAccessToken(callback, raeAccessToken -> registerTocInfoWithToken(jsonObject, responseCallback, raeAccessToken));
    }

    /**
     * Picks the search route from the current login state. A B2B login searches with the B2B token
     * stored in the user session; any other state fetches an access token first. Both routes
     * report to the same listener.
     */
    public void search(String query, ShKeywordSearchFragment.ArticleSearchListener<PageListResponse> listener) {

        if (LoginManager.getInstance().isB2bLoggedIn()) {
            searchB2bPage(query, listener);
        } else {
            searchWithRaeToken(query, listener);
        }
    }

    /**
     * Requests an access token with forcefully set to true and, on success, runs the page search
     * with that token. A token failure reaches the listener as onFail with the exception's
     * message, which is the same form an HTTP failure takes.
     */
    private void searchWithRaeToken(final String query, final ShKeywordSearchFragment.ArticleSearchListener<PageListResponse> listener) {

        RaeApi.AccessTokenCallback tokenCallback = new RaeApi.AccessTokenCallback() {

            @Override
            public void onSucceeded6(String raeAccessToken) {
                // 取得したアクセストークンを使って検索APIを実行
                searchPageWithToken(raeAccessToken, query, listener);
            }

            @Override
            public void onFailed3(Exception e) {
                listener.onFail(e.getMessage());
            }
        };

        boolean forcefully = true;
        RaeApi.INSTANCE.getRaeAccessToken(tokenCallback, forcefully);
    }

    /**
     * Subscribes the signed-in user with a PUT that carries both the RA token and the access token
     * as headers. The HTTP result or the RetrofitError goes to the caller's RequestCallback
     * unchanged.
     */
    public void subscribe(final RaeApi.RequestCallback<SubscriptionResponse> callback) {

        RaeApi.RaTokenConsumer tokenConsumer = new RaeApi.RaTokenConsumer() {

            @Override
            public void onSucceeded3(String raeAccessToken, String raToken) {

                apiV1.subscription(raToken, raeAccessToken, "1", new Callback<SubscriptionResponse>() {

                    @Override
                    public void success(SubscriptionResponse subscriptionResponse, Response response) {

                        callback.onSucceeded(subscriptionResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        callback.onFailed(error);
                    }
                });
            }
        };
        RaeApi.INSTANCE.requestWithRaeAccessTokenAndRaToken(callback, tokenConsumer);
    }

    /**
     * Sends the page search with the access token in the Token-AE header. The isb2b query value is
     * read from LoginManager again when the request is built; it is not carried over from the
     * branch that search chose. On failure, only the error message is passed on.
     */
    private void searchPageWithToken(String token, String query, final ShKeywordSearchFragment.ArticleSearchListener<PageListResponse> listener) {
        apiV1.searchPage(token, "1", query, LoginManager.getInstance().isB2bLoggedIn(), new Callback<PageListResponse>() {

            @Override
            public void success(PageListResponse pageListResponse, Response response) {

                listener.onSuccess(pageListResponse);
            }

            @Override
            public void failure(RetrofitError error) {

                listener.onFail(error.getMessage());
            }
        });
    }

    /**
     * Uses the B2B token stored on the session user instead of an access token, so no RaeApi
     * request is made.
     */
    private void searchB2bPage(String query, final ShKeywordSearchFragment.ArticleSearchListener<PageListResponse> listener) {

        User user = UserSessionHolder.getInstance().getUser();
        // The request is made only when a user exists and its B2B token is non-null and non-empty.
        // Otherwise no HTTP call happens and the listener gets a failure message that names the
        // query; for the query "cars" the message is "sorry we couldn't find any results matching
        // cars".
        if (user != null && user.getB2bToken() != null && user.getB2bToken().length() != 0) {
            apiV1.b2bSearchPage(user.getB2bToken(), "1", query, LoginManager.getInstance().isB2bLoggedIn(), new retrofit.Callback<PageListResponse>() {

                @Override
                public void success(PageListResponse page, Response response) {

                    listener.onSuccess(page);
                }

                @Override
                public void failure(RetrofitError error) {

                    listener.onFail(error.getMessage());
                }
            });

        } else {
            listener.onFail("sorry we couldn't find any results matching " + query);
        }
    }

    /**
     * Posts the prepared TOC body with the token in Token-AE and an explicit JSON content type
     * header.
     */
    private void registerTocInfoWithToken(JsonObject tocInfo, Callback responseCallback, String token) {

        apiV1.registerTocInfo(token, "1", "application/json", tocInfo, responseCallback);
    }

    /**
     * Groups stored page views by issue id into batches of at most ten pages. Each batch is sent
     * as one synchronous tracking request, with the batch serialised to JSON in the data query
     * parameter, and the method returns the local ids of pages whose batch was sent. The calling
     * thread blocks for every request. Worked example: 23 pages of issue A and 5 of issue B make
     * batches of 10, 10 and 3 for A and one batch of 5 for B, so four requests; if all succeed,
     * all 28 ids come back.
     */
    public List<Long> trackPages(String deviceId, List<TrackingPage> trackingPages) {

        final Map<String, List<TrackingInfo>> trackingInfoMap = new HashMap<>();
        final int pageSize = 10;
        for (int i = 0; i < trackingPages.size(); i++) {
            final TrackingPage trackingPage = trackingPages.get(i);
            // All batches for an issue live in one list, and only the last batch in that list is
            // still open for more pages.
            List<TrackingInfo> trackingInfos = trackingInfoMap.get(trackingPage.getIssueId());

            if (trackingInfos == null) {
                trackingInfos = new ArrayList<>();
                trackingInfoMap.put(trackingPage.getIssueId(), trackingInfos);
            }

            // A new batch is opened when the issue has none yet or its last batch already holds
            // pageSize pages, so page 11 of an issue starts a second batch. The new batch copies
            // easyId, userType and titleId from the page that opens it. Pages added later
            // contribute only their page entries, even if those fields differ.
            TrackingInfo trackingInfo = trackingInfos.size() > 0 ? trackingInfos.get(trackingInfos.size() - 1) : null;
            if (trackingInfo == null || trackingInfo.getPages().size() >= pageSize) {
                trackingInfo = new TrackingInfo(trackingPage.getEasyId(), trackingPage.getUserType(), trackingPage.getTitleId(), trackingPage.getIssueId(), deviceId);
                trackingInfos.add(trackingInfo);
            }
            trackingInfo.addPage(trackingPage);
        }

        final List<Long> trackingPageIds = new ArrayList<>();
        // Plain Gson honours the SerializedName keys. Page.id is transient and stays out of the
        // JSON, so the server receives pageId under "id", while the local id is kept only for the
        // return value.
        final Gson gson = new GsonBuilder().create();
        // Batches are sent issue by issue in HashMap iteration order, which is not defined. Within
        // one issue, they go in the order they were filled.
        for (Map.Entry<String, List<TrackingInfo>> entry : trackingInfoMap.entrySet()) {
            for (TrackingInfo trackingInfo : entry.getValue()) {

                final String json = gson.toJson(trackingInfo, TrackingInfo.class);
                AppLogger.instance.debug(json);
                // On the first exception the method logs the error and returns at once with the
                // ids gathered so far. Pages of the failing batch, and of every batch not yet
                // sent, are left out of the result.
                try {
                    trackingService.track(json);
                } catch (Exception e) {

                    if (e instanceof RetrofitError) {
                        RetrofitError retrofitError = (RetrofitError) e;
                        RemException.hasHttpStatus(retrofitError, 401);
                    }

                    AppLogger.instance.error("failed to send tracking data", e);
                    return trackingPageIds;
                }
                // Ids are added only after the request returned without throwing, so the returned
                // list never includes a page from a batch whose request threw.
                for (TrackingInfo.Page page : trackingInfo.getPages()) {
                    trackingPageIds.add(page.getId());
                }
            }
        }

        return trackingPageIds;
    }

    /**
     * Adds type adapters for Ranking, FavoriteCategories and Categories. It also drops every field
     * declared by RealmObject from both serialization and deserialization.
     */
    @Override
    protected GsonBuilder createGsonBuilder() {

        return super.createGsonBuilder()
            .registerTypeAdapter(Ranking.class, new RankingResponseDeserializer())
            .registerTypeAdapter(FavoriteCategories.class, new FavoriteCategoriesResponseDeserializer())
            .registerTypeAdapter(Categories.class, new CategoriesResponseDeserializer())
            .setExclusionStrategies(new ExclusionStrategy() {

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }

                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // The check compares the declaring class with RealmObject itself, so only
                    // fields that RealmObject declares are dropped; fields declared by model
                    // subclasses are still read and written. shouldSkipClass returning false means
                    // no type is skipped as a whole.
                    return f.getDeclaringClass().equals(RealmObject.class);
                }
            });
    }

    /**
     * Fetches member info through MemberInfoTokenListener. That listener waits for both an access
     * token and an RA token, then calls apiV1 with a MemberInfoCallback that reports back to the
     * given callback.
     */
    public void getMemberInfo2(RaeApi.RequestCallback<MemberInfo> callback) {

        RaeApi.RaTokenConsumer tokenListener = new MemberInfoTokenListener(this, callback);

        RaeApi.INSTANCE.requestWithRaeAccessTokenAndRaToken(callback, tokenListener);

    }

    /**
     * Unwraps the MemberInfo from a response and returns null when the response itself is null;
     * MemberInfoCallback passes this value, null included, to onSucceeded.
     */
    final MemberInfo extractMemberInfo(MemberInfoResponse response) {

        if (response == null) {
            return null;
        }
        return response.getMemberInfo();
    }

    /**
     * Checks entitlement on the v2 service without any RaeApi token. The bid goes in the Token-BID
     * header, easyId and deviceId fill the path, and the caller's Retrofit callback receives the
     * result directly.
     */
    public void verifyEntitlement2(String bid, String easyId, String deviceId, Callback<MemberInfoResponse> listener) {

        apiV2.verifyEntitlement(bid, easyId, deviceId, listener);
    }

    /**
     * Fetches the user's membership info after requesting an access token with forcefully set to
     * true. HTTP outcomes go to onSucceeded or onFailed, while a failure to get the token goes to
     * onTokenRetrievalFailed instead, so callers can tell the two cases apart.
     */
    public void getMsInfo2(final RaeApi.RequestCallback<MsInfoResponse> callback) {

        final RaeApi.AccessTokenCallback raeTokenCallback = new RaeApi.AccessTokenCallback() {

            @Override
            public void onSucceeded6(String token) {

                apiV1.getMsInfo(token, "1", new Callback<MsInfoResponse>() {

                    @Override
                    public void success(MsInfoResponse response, Response response2) {

                        callback.onSucceeded(response);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        callback.onFailed(error);
                    }
                });
            }

            @Override
            public void onFailed3(Exception e) {

                callback.onTokenRetrievalFailed(e);
            }
        };

        boolean forcefully = true;
        RaeApi.INSTANCE.getRaeAccessToken(raeTokenCallback, forcefully);
    }

    /**
     * Requests an exchange ticket for the issue's id once an access token is available. The
     * updatePageNo flag becomes the Exchange-Type header: true sends "0" and false sends "1".
     * Token failures go to onTokenRetrievalFailed; HTTP results go to onSucceeded or onFailed.
     */
    public void getMsExchangeTicket2(final Issue issue, final boolean updatePageNo, final RaeApi.RequestCallback<BaseResponse> callback) {

        RaeApi.AccessTokenCallback raeTokenCallback = new RaeApi.AccessTokenCallback() {

            @Override
            public void onSucceeded6(String token) {

                apiV1.getMsExchangeTicket(
                    token,
                    "1",
                    updatePageNo ? "0" : "1",
                    issue.getId(),
                    new Callback<BaseResponse>() {

                        @Override
                        public void success(BaseResponse response, Response response2) {

                            callback.onSucceeded(response);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                            callback.onFailed(error);
                        }
                    }
                );
            }

            @Override
            public void onFailed3(Exception e) {

                callback.onTokenRetrievalFailed(e);
            }
        };

        boolean forcefully = true;
        RaeApi.INSTANCE.getRaeAccessToken(raeTokenCallback, forcefully);
    }

    /**
     * Loads the available-contents list for a plan from the JSON service, without a token. Both
     * outcomes go through onLoaded with status NETWORK: success comes with a null error, and
     * failure comes with null data and the RetrofitError wrapped by
     * RemException.fromRetrofitError.
     */
    public void getMembershipAvailableList(String planId, LoadListener<MembershipAvailableList> listener) {

        Callback<MembershipAvailableList> apiCallback = new Callback<MembershipAvailableList>() {

            @Override
            public void success(MembershipAvailableList membershipAvailableList, Response response) {

                listener.onLoaded(membershipAvailableList, LoadListener.LoadStatus.NETWORK, null);
            }

            @Override
            public void failure(RetrofitError error) {

                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }
        };

        jsonService.getTargetMembershipAvailableList(planId, apiCallback);
    }

    /**
     * Follows the same LoadListener pattern as getMembershipAvailableList, for the home content
     * document.
     */
    public void getHomeContent2(LoadListener<HomeContentResponse> listener) {

        Callback<HomeContentResponse> apiCallback = new Callback<HomeContentResponse>() {

            @Override
            public void success(HomeContentResponse response, Response httpResponse) {

                listener.onLoaded(response, LoadListener.LoadStatus.NETWORK, null);
            }

            @Override
            public void failure(RetrofitError error) {

                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }
        };

        jsonService.getHomeContent(apiCallback);
    }

    /**
     * Loads a ranking, which RankingResponseDeserializer parses through the shared Gson setup.
     */
    public void getRanking2(String category, final LoadListener<Ranking> listener) {

        Callback<Ranking> apiCallback = new Callback<Ranking>() {

            @Override
            public void success(Ranking ranking, Response response) {

                // A non-null ranking is stamped with the requested category and the current time
                // in milliseconds before it is passed on, so the object records what it was
                // fetched for and when. A null body is passed through as it is.
                if (ranking != null) {
                    ranking.setCategory(category);
                    ranking.setUpdatedDate(System.currentTimeMillis());
                }
                listener.onLoaded(ranking, LoadListener.LoadStatus.NETWORK, null);
            }

            @Override
            public void failure(RetrofitError error) {

                AppLogger.instance.error("failed to get ranking", error);
                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }
        };
        // The category "-1" selects the endpoint with no category segment. Any other value, for
        // example "12", goes into the path as /ranking/12. In both cases the ranking is tagged
        // with the category string as given, "-1" included.
        if ("-1".equals(category)) {
            jsonService.getRanking(apiCallback);
        } else {
            jsonService.getRanking(category, apiCallback);
        }
    }

    /**
     * Loads trend keywords from the JSON service and reports success, or a wrapped RetrofitError,
     * through onLoaded with status NETWORK.
     */
    public void getTrendKeywords2(final LoadListener<TrendWordListResponse> listener) {

        Callback apiCallback = new Callback<TrendWordListResponse>() {

            @Override
            public void success(TrendWordListResponse response, Response response2) {
                listener.onLoaded(response, LoadListener.LoadStatus.NETWORK, null);
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }
        };
        jsonService.getTrendKeywords(apiCallback);
    }

    /**
     * Loads the slider list and reports it through onLoaded in the same way.
     */
    public void getSlider2(final LoadListener<SliderResponse> listener) {

        Callback apiCallback = new Callback<SliderResponse>() {

            @Override
            public void success(SliderResponse sliderResponse, Response response) {

                listener.onLoaded(sliderResponse, LoadListener.LoadStatus.NETWORK, null);
            }

            @Override
            public void failure(RetrofitError error) {

                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }
        };
        jsonService.getSlider(apiCallback);
    }

    /**
     * Loads the latest issues list used by search and reports it through onLoaded in the same way.
     */
    public void getSearchLatestIssues(final LoadListener<SearchLatestTitles> listener) {

        Callback apiCallback = new Callback<SearchLatestTitles>() {

            @Override
            public void success(SearchLatestTitles titles, Response response) {

                listener.onLoaded(titles, LoadListener.LoadStatus.NETWORK, null);
            }

            @Override
            public void failure(RetrofitError error) {

                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }
        };
        jsonService.getSearchLatestIssuesList(apiCallback);
    }

    /**
     * Registers a push registration id for the user once an access token is available. The id, the
     * URL-encoded device model and a fixed platform value are all path segments of the PUT, and
     * getEncodedDeviceName runs inside the token callback, at request time.
     */
    public void registerDevice2(final String easyId, final String registrationId, final RaeApi.RequestCallback<BaseResponse> callback) {

        RaeApi.TokenConsumer tokenListener = new RaeApi.TokenConsumer() {

            @Override
            public void onSucceeded4(String raeToken) {

                apiV1.registerDevice(raeToken, "1", easyId, registrationId, getEncodedDeviceName(), "1", new Callback<BaseResponse>() {

                    @Override
                    public void success(BaseResponse baseResponse, Response response) {

                        callback.onSucceeded(baseResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        callback.onFailed(error);
                    }
                });
            }
        };

        RaeApi.INSTANCE.requestWithRaeAccessToken(callback, tokenListener);
    }

    /**
     * Removes the user's registration with a DELETE whose path carries easyId and the registration
     * id; unlike registration, it sends no device name.
     */
    public void unregisterDevice2(final String easyId, final String registrationId, final RaeApi.RequestCallback<BaseResponse> callback) {

        RaeApi.TokenConsumer tokenListener = new RaeApi.TokenConsumer() {

            @Override
            public void onSucceeded4(String raeToken) {

                apiV1.unregisterDevice(raeToken, "1", easyId, registrationId, new Callback<BaseResponse>() {

                    @Override
                    public void success(BaseResponse baseResponse, Response response) {

                        callback.onSucceeded(baseResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        callback.onFailed(error);
                    }
                });
            }

        };

        RaeApi.INSTANCE.requestWithRaeAccessToken(callback, tokenListener);
    }

    /**
     * Loads related-issue recommendations without any token. The time argument fills the issueId
     * path segment and size goes in the query. Failures are logged and then reported in the same
     * way as the JSON service loaders.
     */
    public void getRelatedIssue2(String time, String size, LoadListener<RelatedIssuesResponse> listener) {

        Callback<RelatedIssuesResponse> apiCallback = new Callback<RelatedIssuesResponse>() {

            @Override
            public void failure(RetrofitError error) {

                AppLogger.instance.error("failed to get issue recommendation", error);
                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }

            @Override
            public void success(RelatedIssuesResponse relatedIssueResponse, Response response) {

                listener.onLoaded(relatedIssueResponse, LoadListener.LoadStatus.NETWORK, null);
            }
        };

        apiV1.getRelatedIssue(time, size, apiCallback);
    }

    /**
     * Saves the user's favourite categories once an access token is available. CategoryParams is
     * built inside the token callback, so it reflects favoriteCategories as they are when the
     * token arrives, not when this method was called.
     */
    public void sendFavoriteCategories2(final String easyId, final FavoriteCategories favoriteCategories, final RaeApi.RequestCallback<BaseResponse> callback) {

        RaeApi.TokenConsumer tokenListener = new RaeApi.TokenConsumer() {

            @Override
            public void onSucceeded4(String raeToken) {

                // ids and names are comma-joined strings placed in two path segments. A category
                // whose name fails to encode is missing from both, so the two lists keep the same
                // order.
                CategoryParams categoryParams = new CategoryParams(favoriteCategories);
                apiV1.sendFavoriteCategories(raeToken, "1", easyId, categoryParams.ids, categoryParams.names, new Callback<BaseResponse>() {

                    @Override
                    public void success(BaseResponse baseResponse, Response response) {

                        callback.onSucceeded(baseResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        callback.onFailed(error);
                    }
                });
            }
        };

        RaeApi.INSTANCE.requestWithRaeAccessToken(callback, tokenListener);
    }

    /**
     * Loads recommended issues for the user with an access token. size is sent as a query value,
     * and failures are logged before being passed on.
     */
    public void getUserRecommendation2(final String easyId, final String size, final RaeApi.RequestCallback<RecommendedIssuesResponse> callback) {

        RaeApi.TokenConsumer tokenListener = new RaeApi.TokenConsumer() {

            @Override
            public void onSucceeded4(String raeToken) {

                apiV1.getUserRecommendation(raeToken, "1", easyId, size, new Callback<RecommendedIssuesResponse>() {

                    @Override
                    public void failure(RetrofitError error) {

                        AppLogger.instance.error("failed to get user recommendation", error);
                        callback.onFailed(error);
                    }

                    @Override
                    public void success(RecommendedIssuesResponse recommendedIssuesResponse, Response response) {

                        callback.onSucceeded(recommendedIssuesResponse);
                    }
                });
            }
        };
        RaeApi.INSTANCE.requestWithRaeAccessToken(callback, tokenListener);
    }

    /**
     * Loads the planning slot sections from the JSON service. It reports through
     * PlaningSlotCallback rather than LoadListener and passes the RetrofitError itself on failure.
     */
    public void getPlaningSlot2(final PlaningSlotCallback<HomeSectionsResponse> callback) {

        Callback<HomeSectionsResponse> apiCallback = new Callback<HomeSectionsResponse>() {

            @Override
            public void success(HomeSectionsResponse homeSectionsResponse, Response response) {

                AppLogger.instance.debug(homeSectionsResponse.toString());
                callback.onSuccess(homeSectionsResponse);
            }

            @Override
            public void failure(RetrofitError error) {

                callback.onFailure(error);
            }
        };

        jsonService.getPlaningSlot(apiCallback);
    }

    /**
     * Deletes a B2B device registration by uuid, authenticating with the bid in the Token-B2B-R
     * header instead of a RaeApi token. On success the listener also receives the raw Retrofit
     * Response.
     */
    public void unregisterB2BDevice(String bid, final String uuid, final RaeApi.ResponseCallback<BaseResponse> listener) {

        apiV1.unRegisterB2BDevice(bid, uuid, new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse baseResponse, Response response) {
                listener.onSucceeded2(baseResponse, response);
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Registers a B2B device. The uuid, the URL-encoded device model and a fixed platform value
     * form the path, and the bid is sent in Token-B2B-R. On success the callback receives both the
     * body and the raw Response.
     */
    public void registerB2BDevice2(String bid, String uuid, final RaeApi.ResponseCallback<BaseResponse> callback) {

        apiV1.registerB2BDevice(bid, uuid, getEncodedDeviceName(), "1", new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse baseResponse, Response response) {

                callback.onSucceeded2(baseResponse, response);
            }

            @Override
            public void failure(RetrofitError error) {

                callback.onFailed(error);
            }
        });
    }

    /**
     * Runs the Wi-Fi based B2B authentication with the bid in Token-BID; the wrapper forwards
     * success and failure unchanged.
     */
    public void getB2BAuthenticateWiFi2(String bid, final Callback<B2BAuthenticateWiFiResponse> callback) {
        apiV1.getB2BAuthenticateWiFi(bid, new Callback<B2BAuthenticateWiFiResponse>() {

            @Override
            public void success(B2BAuthenticateWiFiResponse response, Response response2) {

                callback.success(response, response2);
            }

            @Override
            public void failure(RetrofitError error) {

                callback.failure(error);
            }
        });
    }

    /**
     * Posts the given map as the JSON body of the B2B authentication request, with no token
     * header.
     */
    public void getB2BAuthentication2(HashMap<String, String> hashMap, final RaeApi.ResponseCallback<B2BAuthenticationResponse> callback) {
        apiV1.getB2BAuthentication(hashMap, new Callback<B2BAuthenticationResponse>() {

            @Override
            public void success(B2BAuthenticationResponse result, Response response) {
                callback.onSucceeded2(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailed(error);
            }
        });
    }

    /**
     * Fetches B2B member info and sends the raeToken argument in the Token-B2B-R header. It passes
     * on only the B2bMemberInfo inside the response, together with the raw Response.
     */
    public void getB2BMembershipInfo2(String raeToken, final RaeApi.ResponseCallback<B2BMemberInfo> listener) {
        apiV1.getB2BMembershipInfo(raeToken, new Callback<B2BMemberInfoResponse>() {
            @Override
            public void success(B2BMemberInfoResponse response, Response response2) {
                listener.onSucceeded2(response.getB2bMemberInfo(), response2);
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Loads the category list, which CategoriesResponseDeserializer parses through the shared Gson
     * setup. Failures are logged, then reported through onLoaded.
     */
    public void getCategories2(final LoadListener<Categories> listener) {
        Callback apiCallback = new Callback<Categories>() {

            @Override
            public void failure(RetrofitError error) {
                AppLogger.instance.error("failed to get categories", error);
                listener.onLoaded(null, LoadListener.LoadStatus.NETWORK, RemException.fromRetrofitError(error));
            }

            @Override
            public void success(Categories categories, Response response) {

                listener.onLoaded(categories, LoadListener.LoadStatus.NETWORK, null);
            }
        };
        jsonService.getCategories(apiCallback);
    }

    /**
     * Loads the user's favourite categories once an access token is available;
     * FavoriteCategoriesResponseDeserializer parses the body.
     */
    public void getFavoriteCategories2(final String easyId, final RaeApi.RequestCallback<FavoriteCategories> callback) {
        RaeApi.TokenConsumer tokenListener = new RaeApi.TokenConsumer() {
            @Override
            public void onSucceeded4(String raeToken) {
                apiV1.getFavoriteCategories(raeToken, "1", easyId, new Callback<FavoriteCategories>() {

                    @Override
                    public void success(FavoriteCategories favoriteCategories, Response response) {
                        // The result is stamped with the current time in milliseconds before the
                        // callback sees it.
                        favoriteCategories.setUpdatedDate(System.currentTimeMillis());
                        callback.onSucceeded(favoriteCategories);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppLogger.instance.error("failed to get personalized categories", error);
                        callback.onFailed(error);
                    }
                });
            }
        };

        RaeApi.INSTANCE.requestWithRaeAccessToken(callback, tokenListener);
    }

    /**
     * Checks free access for a network BSSID without any token; the wrapper forwards success and
     * failure unchanged.
     */
    public void getFreeAccessCheck2(String bssid, final Callback<FreeAccessCheckResponse> callback) {
        apiV1.getFreeAccessCheck(bssid, new Callback<FreeAccessCheckResponse>() {

            @Override
            public void success(FreeAccessCheckResponse result, Response response) {
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Registers free access for a BSSID once both an RA token and an access token are available.
     * The BSSID goes in the query and both tokens go in headers.
     */
    public void getFreeAccessRegister2(final String bssid, final RaeApi.RequestCallback<FreeAccessRegisterResponse> callback) {
        RaeApi.RaTokenConsumer tokenConsumer = new RaeApi.RaTokenConsumer() {
            @Override
            public void onSucceeded3(String raeToken, String raToken) {
                apiV1.getFreeAccessRegister(bssid, raToken, raeToken, "1", new Callback<FreeAccessRegisterResponse>() {
                    @Override
                    public void success(FreeAccessRegisterResponse result, Response response) {
                        callback.onSucceeded(result);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onFailed(error);
                    }
                });
            }
        };
        RaeApi.INSTANCE.requestWithRaeAccessTokenAndRaToken(callback, tokenConsumer);
    }

    /**
     * Loads page rankings for a category. It uses the B2B endpoint while a B2B login is active and
     * the regular endpoint otherwise, and both paths report to the same RankingCallback.
     */
    public void getPageRanking2(final String categoryId, final HomePageRankingHolder.RankingCallback callback) {
        if (LoginManager.getInstance().isB2bLoggedIn()) {
            jsonService.getB2BPageRanking(categoryId, new Callback<PageRankingResponse>() {
                @Override
                public void success(PageRankingResponse pageRankingResponse, Response response) {
                    callback.onSuccess(pageRankingResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onError(error);
                }
            });
        } else {
            jsonService.getPageRanking(categoryId, new Callback<PageRankingResponse>() {
                @Override
                public void success(PageRankingResponse pageRankingResponse, Response response) {
                    callback.onSuccess(pageRankingResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * Result callback for getPlaningSlot2; the type parameter is the response type delivered to
     * onSuccess.
     */
    public interface PlaningSlotCallback<PlaningSlotResponse> {

        void onSuccess(PlaningSlotResponse playingSlotResponse);

        void onFailure(RetrofitError error);

    }

    /**
     * Public content endpoints on the JSON host; none of them sends a token header.
     */
    interface JsonService {

        @GET("/latestIssues")
        void getSearchLatestIssuesList(Callback<SearchLatestTitles> callback);

        @GET("/ranking/")
        void getRanking(Callback<Ranking> callback);

        @GET("/ranking/{category}")
        void getRanking(@Path("category") String category, Callback<Ranking> callback);

        @GET("/sliderlist")
        void getSlider(Callback<SliderResponse> callback);

        @GET("/trendWords")
        void getTrendKeywords(retrofit.Callback<TrendWordListResponse> callback);

        @GET("/planningslot")
        void getPlaningSlot(Callback<HomeSectionsResponse> response);

        @GET("/lp/availableContents/{plan_id}")
        void getTargetMembershipAvailableList(@Path("plan_id") String planId, Callback<MembershipAvailableList> callback);

        @GET("/homeContent")
        void getHomeContent(Callback<HomeContentResponse> callback);

        @GET("/categories")
        void getCategories(Callback<Categories> callback);

        @GET("/page-ranking/{category}")
        void getPageRanking(@Path("category") String categoryId, Callback<PageRankingResponse> pageRankingCallback);

        @GET("/page-ranking/b2b/{category}")
        void getB2BPageRanking(@Path("category") String categoryId, Callback<PageRankingResponse> pageRankingCallback);
    }

    /**
     * Authenticated and B2B endpoints. Token-AE carries the access token and Token-A the RA token.
     * Token-B2B-R or Token-BID carries the B2B values, and Token-AE-Platform carries a fixed value
     * that every caller here passes as "1".
     */
    interface ApiService {

        @GET("/memberinfo")
        void getMemberInfo(
            @Header("Token-A") String raToken,
            @Header("Token-AE") String raeAccessToken,
            @Header("Token-AE-Platform") String platform,
            Callback<MemberInfoResponse> callback
        );

        @PUT("/subscriptions")
        void subscription(
            @Header("Token-A") String raToken,
            @Header("Token-AE") String raeAccessToken,
            @Header("Token-AE-Platform") String platform,
            Callback<SubscriptionResponse> callback);

        @GET("/lp/user")
        void getMsInfo(@Header("Token-AE") String token, @Header("Token-AE-Platform") String platform, Callback<MsInfoResponse> result);

        @POST("/lp/exchange/issue/{issueId}")
        void getMsExchangeTicket(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Header("Exchange-Type") String exchangeType,
            @Path("issueId") String issueId,
            Callback<BaseResponse> callback
        );

        @GET("/tocinfo/issueid/{issueId}")
        void getTocInfo(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Header("Content-Type") String contentType,
            @Path("issueId") String id,
            Callback<TocInfo> callback
        );

        @GET("/search/page")
        void searchPage(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Query("text") String query,
            @Query("isb2b") Boolean isB2bLoggedIn,
            Callback<PageListResponse> callback
        );

        @POST("/tocinfo")
        void registerTocInfo(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Header("Content-Type") String contentType,
            @Body JsonObject tocInfo,
            Callback<BaseResponse> callback
        );

        @PUT("/registereddevices/id/{easyId}/{deviceId}/{deviceName}/{platform}/")
        void registerDevice(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Path("easyId") String easyId,
            @Path("deviceId") String registrationId,
            @Path("deviceName") String deviceName,
            @Path("platform") String platform_path,
            Callback<BaseResponse> callback
        );

        @DELETE("/registereddevices/id/{easyId}/{deviceId}")
        void unregisterDevice(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Path("easyId") String easyId,
            @Path("deviceId") String deviceId,
            Callback<BaseResponse> callback
        );

        @GET("/b2b/search/page")
        void b2bSearchPage(
            @Header("Token-B2B-R") String tokenB2BR,
            @Header("Token-AE-Platform") String platform,
            @Query("text") String query, @Query("isb2b") Boolean isb2b, Callback<PageListResponse> pageListResponseCallback);

        @GET("/recommendations/issue/{issueId}")
        void getRelatedIssue(@Path("issueId") String time, @Query("size") String size, Callback<RelatedIssuesResponse> callback);

        @PUT("/favoritecategories/id/{easyId}/{categoryIds}/{categoryNames}")
        void sendFavoriteCategories(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Path("easyId") String easyId,
            @Path("categoryIds") String categoryIds,
            @Path("categoryNames") String categoryNames,
            Callback<BaseResponse> callback
        );

        @GET("/recommendations/user/{easyId}")
        void getUserRecommendation(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Path("easyId") String easyId,
            @Query("size") String size,
            Callback<RecommendedIssuesResponse> callback
        );

        @GET("/verifyentitlement/id/{easyId}/deviceId/{deviceId}")
        void verifyEntitlement(@Header("Token-BID") String bid, @Path("easyId") String easyId, @Path("deviceId") String deviceId, Callback<MemberInfoResponse> callback);

        @PUT("/b2b/registereddevices/{uuid}/{name}/{platform}")
        void registerB2BDevice(
            @Header("Token-B2B-R") String bid,
            @Path("uuid") String uuid,
            @Path("name") String name,
            @Path("platform") String platform,
            Callback<BaseResponse> callback
        );

        @DELETE("/b2b/registereddevices/uuid/{uuid}")
        void unRegisterB2BDevice(@Header("Token-B2B-R") String bid, @Path("uuid") String uuid, Callback<BaseResponse> callback);

        @POST("/b2b/auth/wifi")
        void getB2BAuthenticateWiFi(@Header("Token-BID") String bid, Callback<B2BAuthenticateWiFiResponse> listener);

        @POST("/b2b/auth")
        void getB2BAuthentication(@Body HashMap<String, String> emailAddress, Callback<B2BAuthenticationResponse> listener);

        @GET("/b2b/memberinfo")
        void getB2BMembershipInfo(@Header("Token-B2B-R") String raeToken, Callback<B2BMemberInfoResponse> listener);

        @GET("/favoritecategories/id/{easyId}")
        void getFavoriteCategories(
            @Header("Token-AE") String token,
            @Header("Token-AE-Platform") String platform,
            @Path("easyId") String easyId,
            Callback<FavoriteCategories> callback
        );

        @GET("/freeaccess/check")
        void getFreeAccessCheck(@Query("bssid") String bssid, Callback<FreeAccessCheckResponse> callback);

        @PUT("/freeaccess/register")
        void getFreeAccessRegister(@Query("bssid") String bssid, @Header("Token-A") String raToken, @Header("Token-AE") String raeToken, @Header("Token-AE-Platform") String platform, Callback<FreeAccessRegisterResponse> callback);

    }

    /**
     * Unlike the other services, this method returns its response directly, so Retrofit runs it
     * synchronously on the calling thread. trackPages relies on this to know, batch by batch,
     * whether sending succeeded.
     */
    interface TrackingService {

        @GET("/track")
        com.squareup.okhttp.Response track(@Query("data") String data);
    }

    /**
     * Turns a FavoriteCategories into the comma-separated id and name strings for
     * sendFavoriteCategories. Example: (3, "Car & Bike") and (7, "Food") give ids "3,7" and names
     * "Car+%26+Bike,Food".
     */
    private class CategoryParams {

        public String ids = "";
        public String names = "";

        public CategoryParams(FavoriteCategories categories) {
            // Joins the ids and URL-encoded names with commas; a category whose name cannot be encoded is skipped
            for (FavoriteCategory category : categories.getCategories()) {
                String name;
                try {
                    name = URLEncoder.encode(category.getCategoryName(), "UTF-8");
                } catch (Exception e) {
                    AppLogger.instance.error("failed to encode category name. skip", e);
                    continue;
                }
                ids += category.getCategoryId() + ",";
                names += name + ",";
            }

            // Each entry left a trailing comma, which is removed here. The emptiness checks keep
            // substring from running on an empty string, which happens when there were no
            // categories or every name failed to encode; in that case both strings stay "".
            if (!TextUtils.isEmpty(ids)) {
                ids = ids.substring(0, ids.length() - 1);
            }

            if (!TextUtils.isEmpty(names)) {
                names = names.substring(0, names.length() - 1);
            }
        }
    }

    /**
     * JSON body of one tracking request: one issue's page views, at most ten per instance as
     * trackPages builds it, plus user and device details.
     */
    private static class TrackingInfo {

        /**
         * Read once, when the class is first used. Gson skips static fields, so these values reach
         * the JSON only through the deviceName and platform fields that the constructor fills.
         */
        public static final String PLATFORM_NAME = "android";
        public static final String DEVICE_NAME = DeviceUtil.getDeviceModel();
        @SerializedName("pages")
        private final List<Page> pages = new ArrayList<>();
        @SerializedName("easyId")
        private String easyId;
        @SerializedName("userType")
        private String userType;
        @SerializedName("titleId")
        private String titleId;
        @SerializedName("issueId")
        private String issueId;
        @SerializedName("deviceId")
        private String deviceId;
        @SerializedName("deviceName")
        private String deviceName;
        @SerializedName("platform")
        private String platform;

        public TrackingInfo(String easyId, String userType, String titleId, String issueId, String deviceId) {
            this.easyId = easyId;
            this.userType = userType;
            this.titleId = titleId;
            this.issueId = issueId;
            this.deviceId = deviceId;
            this.deviceName = DEVICE_NAME;
            this.platform = PLATFORM_NAME;
        }

        /**
         * The no-argument constructor leaves every field except pages null, and Gson leaves null
         * fields out of the JSON.
         */
        public TrackingInfo() {

        }

        public void addPage(TrackingPage page) {
            this.pages.add(new Page(page));
        }

        public List<Page> getPages() {
            return pages;
        }

        private static class Page {

            /**
             * Local id of the TrackingPage, which trackPages returns; it is transient, so Gson
             * does not send it.
             */
            private transient long id;
            /**
             * The page identifier that is sent, under the JSON key "id".
             */
            @SerializedName("id")
            private String pageId;
            @SerializedName("start")
            private Long start;
            @SerializedName("end")
            private Long end;

            public Page() {

            }

            public Page(TrackingPage page) {
                this.id = page.getId();
                this.pageId = page.getPageId();
                this.start = page.getStart();
                this.end = page.getEnd();
            }

            public long getId() {
                return id;
            }
        }
    }
}
