package storemodels;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase just made, with its status, the developer payload of its receipt and the issue,
 * subscription and title it was bought for. KioskKitController keeps the ones the server has not
 * validated yet in preferences, as JSON under the names given here, and reads them back by them.
 */
public class PurchaseModel extends ItemModel {
    private String status;
    @SerializedName("_payload")
    private String developerPayload;
    @SerializedName("_issueId")
    private String issueId;
    @SerializedName("_subscriptionId")
    private String subscriptionId;
    @SerializedName("_titleId")
    private String titleId;
    @SerializedName("_apiVersion")
    private String apiVersion;
    @SerializedName("_requestId")
    private String requestId;
    @SerializedName("_overwrite")
    private boolean overwrite;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
}
