package app.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The related-issue API response: the issues related to one issue, most recommended first.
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
     * The position of the issue in the response, or -1 when the response doesn't name it.
     */
    public int getRecommendationOrder(String issueId) {
        return getIssueIds().indexOf(issueId);
    }
}
