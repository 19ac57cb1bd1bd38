package app.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendation API response for one issue: the related issues, best first.
 */
public class RelatedIssuesResponse {
    @SerializedName("items")
    private List<RecommendedIssueItem> items = new ArrayList<>();

    public List<String> getIssueIds() {
        List<String> ids = new ArrayList<>();
        for (RecommendedIssueItem item : items) {
            ids.add(item.getIssueId());
        }
        return ids;
    }

    /**
     * The place of the issue in the response, 0 for the first.
     */
    public int getRecommendationOrder(String issueId) {
        return getIssueIds().indexOf(issueId);
    }
}
