/*
 * Adds to a cacheable request a parameter source that is read only when deliver() runs, along with
 * flags for the queue code to read: delivered, cancel requested, cache only and session required.
 * It also keeps an integer priority that maps onto Volley's Priority, and a label used in
 * toString().
 */
package request;

import android.text.TextUtils;

import app.account.ConnectionManager;

/**
 * Base class for requests whose parameters come from a ResultSource;
 * they are applied when deliver() is called.
 */
public abstract class DeliverableRequest<T1, T2> extends CacheableRequest<T1> {

    public interface ResultSource<T> {
        public T getResult();
    }

    /**
     * May be null; the prepareResult() implementations shown then leave the URL and body as they
     * are.
     */
    private final ResultSource<T2> resultSource;

    private boolean delivered;
    private boolean cancelRequested;
    private boolean cacheOnly;
    private String label;
    private boolean sessionRequired;
    /**
     * Stored as an ordinal so callers can pass any integer; getPriority() clamps it.
     */
    private int priority = Priority.NORMAL.ordinal();

    public DeliverableRequest(int method, String url, ResultSource<T2> result,
        ResponseListener<T1> responseListener, ErrorListener errorListener) {

        super (method, url, responseListener, errorListener);
        resultSource = result;
    }

    abstract protected void prepareResult(ResultSource<T2> result);

    public void deliver() {
        // Parameters are applied before the flag is set, so isDelivered() turns true only after
        // the URL or body has been prepared.
        prepareResult(resultSource);
        delivered = true;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setCacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    public void setSessionRequired(boolean sessionRequired) {
        this.sessionRequired = sessionRequired;
    }

    public boolean isSessionRequired() {
        return sessionRequired;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        Priority[] priorities = Priority.values();
        // The value is clamped to the enum range: with Volley's four priorities, 7 gives IMMEDIATE
        // and -1 gives LOW.
        return priorities[Math.max(0, Math.min(priority, priorities.length - 1))];
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    @Override
    public String toString() {
        // An empty or null label falls back to the cache key, which is the URL unless a key is
        // set.
        String tagStr = TextUtils.isEmpty(label) ? getCacheKey() : label;

        // append the full URL when it differs from the label
        if (ConnectionManager.useTesterEndpoint && !tagStr.equals(getUrl())) {
            tagStr += " " + getUrl();
        }

        StringBuilder sb = new StringBuilder();
        // A canceled request is marked with "[X] " before the label, priority and sequence number.
        sb.append(isCanceled() ? "[X] " : "");
        sb.append(tagStr).append(" ").append(getPriority()).append(" ").append(getSequence());

        return sb.toString();
    }
}
