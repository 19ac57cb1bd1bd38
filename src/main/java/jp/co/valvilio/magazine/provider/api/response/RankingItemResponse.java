/*
 * Holds one ranking entry as Gson reads it: each private field is filled from the JSON key named
 * in its annotation, and the getters hand the values on through LayoutModel.
 */
package jp.co.valvilio.magazine.provider.api.response;

import app.api.response.LayoutModel;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the ranking API's "items", read by RankingResponseDeserializer.
 */
public class RankingItemResponse implements LayoutModel {
    /**
     * A key missing from the JSON leaves rank at 0 and the strings null.
     */
    @SerializedName("rank")
    private int rank;
    @SerializedName("titleId")
    private String titleId;
    @SerializedName("issueId")
    private String issueId;
    @SerializedName("titleName")
    private String titleName;

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public String getTitleId() {
        return titleId;
    }

    @Override
    public String getIssueId() {
        return issueId;
    }

    @Override
    public String getTitleName() {
        return titleName;
    }
}
