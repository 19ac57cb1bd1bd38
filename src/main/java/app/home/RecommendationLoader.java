/*
 * Holds one shared loader that builds related-issue lists for a parent issue in two chained
 * asynchronous steps. It first asks RingApi for the related issue ids, then has IssueProvider
 * fetch those issues. It pairs each issue with the recommendation order taken from the first
 * response. Failure paths report null to the caller's listener along with the status and exception
 * of the failing step.
 */
package app.home;

import app.api.response.RelatedIssuesResponse;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.RelatedIssue;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.LoadListener.LoadStatus;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;

public class RecommendationLoader {
    private static RecommendationLoader instance;
    /**
     * The instance is created lazily, and the method is synchronized so concurrent first calls
     * build only one instance.
     */
    public static synchronized RecommendationLoader getInstance() {
        if (instance == null) {
            instance = new RecommendationLoader();
        }
        return instance;
    }

    private RecommendationLoader() {
    }

    public void loadRelatedIssues(String parentIssueId, final LoadListener<List<RelatedIssue>> listener) {
        RingApi.getInstance().getRelatedIssue2(parentIssueId, "10", new LoadListener<RelatedIssuesResponse>() {
            @Override
            public void onLoaded(final RelatedIssuesResponse response, LoadStatus status, RemException exception) {
                // response is checked for null before getIssueIds is read. An empty id list is
                // reported like a failure, possibly with a null exception.
                if (response == null || response.getIssueIds().isEmpty() || exception != null) {
                    listener.onLoaded(null, status, exception);
                } else {
                    IssueProvider.getInstance().fetchIssuesByIds(response.getIssueIds(), new LoadListener<List<Issue>>() {
                        @Override
                        public void onLoaded(List<Issue> result, LoadStatus status, RemException exception) {
                            if (result == null || exception != null) {
                                listener.onLoaded(null, status, exception);
                            } else {
                                List<RelatedIssue> relatedIssues = new ArrayList<RelatedIssue>();
                                for (Issue issue : result) {
                                    // The list keeps the order that fetchIssuesByIds returns. The
                                    // recommendation order is stored on each item and is not used
                                    // to sort.
                                    relatedIssues.add(new RelatedIssue(issue, response.getRecommendationOrder(issue.getId())));
                                }
                                // The status comes from the issue fetch, and the exception is
                                // explicitly null.
                                listener.onLoaded(relatedIssues, status, null);
                            }
                        }
                    });
                }
            }
        });
    }
}
