package app.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * One recommended issue of the recommendation API response.
 */
public class RecommendedIssueItem {
    @SerializedName("issueId")
    private String issueId;

    public String getIssueId() {
        return issueId;
    }
}
