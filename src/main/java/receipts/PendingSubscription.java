package receipts;

/**
 * A store subscription receipt that the server has not validated yet. KioskKitController keeps
 * the pending ones in preferences as JSON (Gson, field names as they are) and reads them back by
 * those names.
 */
public class PendingSubscription {

    private String _subscriptionId;
    private String _titleId;
    private String _issueId;
    private String _receipJson;
    private String _signature;
    private String _apiVersion;
    private String _payload;
    private String _requestId;
    private boolean _overwrite;

    public String getSubscriptionId() {
        return _subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        _subscriptionId = subscriptionId;
    }

    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(String titleId) {
        _titleId = titleId;
    }

    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    public String getReceipJson() {
        return _receipJson;
    }

    public void setReceipJson(String receipJson) {
        _receipJson = receipJson;
    }

    public String getSignature() {
        return _signature;
    }

    public void setSignature(String signature) {
        _signature = signature;
    }

    public String getApiVersion() {
        return _apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        _apiVersion = apiVersion;
    }

    public String getPayload() {
        return _payload;
    }

    public void setPayload(String payload) {
        _payload = payload;
    }

    public void setRequestId(String requestId) {
        _requestId = requestId;
    }

    public boolean isOverwrite() {
        return _overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        _overwrite = overwrite;
    }
}
