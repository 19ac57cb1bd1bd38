/*
 * Provides the signed-in user's recommended issues through a shared singleton. loadIssues first
 * gets a RecommendedIssues id list through an anonymous UserLoader. That loader reads the local
 * database, dispatches the result, and fetches a fresh list by the user's easy id when the stored
 * one is empty or over six hours old. Each non-empty list that reaches the callback is turned into
 * Issue objects by IssueProvider. The caller's listener may therefore run once for every dispatch
 * the strategy lets through.
 */
package app.home;

import app.api.response.RecommendedIssuesResponse;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.db.RecommendedIssues;
import jp.co.valvilio.magazine.provider.DataDispatcher;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.provider.db.RecommendedIssuesDbProvider;

import retrofit.RetrofitError;

public class RecommendationProvider {
    private static RecommendationProvider instance;

    public static synchronized RecommendationProvider getInstance() {
        if (instance == null) {
            instance = new RecommendationProvider();
        }
        return instance;
    }

    private RecommendationProvider() {
    }

    public void loadIssues(final LoadListener<List<Issue>> listener) {
        loadCached(new LoadListener<RecommendedIssues>() {
            @Override
            public void onLoaded(RecommendedIssues result, LoadStatus status, RemException exception) {
                // A null or empty id list skips the issue fetch and passes the load's status and
                // exception straight on.
                if (result == null || result.isEmpty()) {
                    listener.onLoaded(null, status, exception);
                } else {
                    // The caller's listener is handed over directly, so it receives
                    // IssueProvider's status and exception.
                    IssueProvider.getInstance().fetchIssuesByIds(result.toIssueIds(), listener);
                }
            }
        });
    }

    private void loadCached(final LoadListener<RecommendedIssues> listener) {
        // The loader starts as soon as it is built, and DataLoader drives its cache read, refresh
        // decision and save.
        new UserLoader<RecommendedIssues>(listener, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER) {
            @Override
            protected RecommendedIssues loadFromCache() {
                RecommendedIssuesDbProvider recommendedIssuesDbProvider = new RecommendedIssuesDbProvider();
                RecommendedIssues recommendedIssues = recommendedIssuesDbProvider.getRecommendedIssues();
                // Each read and each write opens its own RecommendedIssuesDbProvider and closes it
                // right after.
                recommendedIssuesDbProvider.close();
                return recommendedIssues;
            }

            @Override
            protected void saveToCache(RecommendedIssues value) {
                RecommendedIssuesDbProvider recommendedIssuesDbProvider = new RecommendedIssuesDbProvider();
                recommendedIssuesDbProvider.saveRecommendedIssues(value);
                recommendedIssuesDbProvider.close();
            }

            @Override
            protected void fetchByEasyId(String easyId, final RaeApi.RequestCallback<RecommendedIssues> callback) {
                RingApi.getInstance().getUserRecommendation2(easyId, "15", new RaeApi.RequestCallback<RecommendedIssuesResponse>() {
                    @Override
                    public void onSucceeded(RecommendedIssuesResponse response) {
                        // Success wraps the response in RecommendedIssues. Both failure callbacks
                        // forward unchanged so that UserLoader turns them into exceptions.
                        callback.onSucceeded(new RecommendedIssues(response));
                    }

                    @Override
                    public void onFailed(RetrofitError error) {
                        callback.onFailed(error);
                    }

                    @Override
                    public void onTokenRetrievalFailed(Exception ex) {
                        callback.onTokenRetrievalFailed(ex);
                    }
                });
            }

            @Override
            protected boolean isEmpty(RecommendedIssues result) {
                return result == null || result.isEmpty();
            }

            @Override
            protected boolean isExpired(RecommendedIssues value) {
                // The updated date is read as milliseconds, and six hours is 21,600,000 ms. A list
                // updated at T is expired only once the current time exceeds T + 21,600,000, so at
                // exactly six hours it is still fresh. No null check is needed here because
                // shouldRefresh tests isEmpty first.
                return value.getUpdatedDate() + TimeUnit.HOURS.toMillis(6) < System.currentTimeMillis();
            }
        }.start(new Void[0]);
    }
}
