package app.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendation API response: the issues recommended to a user.
 */
public class RecommendedIssuesResponse {
    @SerializedName("items")
    private List<RecommendedIssueItem> items = new ArrayList<>();

    public List<RecommendedIssueItem> getItems() {
        return items;
    }
}
