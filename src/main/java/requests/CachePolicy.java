package requests;

import android.util.Log;

import com.android.volley.VolleyError;
import com.ralvavan.utils.service.error.ConnectionError;

import app.account.ConnectionManager;
import app.logging2.CrashlyticsLogger;
import request.CacheableRequest;
import request.DeliverableRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

/**
 * Fluent builder for cached requests. build validates the state first, then configures the
 * request.
 */
public abstract class CachePolicy<T> {

    public interface ResponseCallback<T> {
        void onSuccess(int requestId, T response);

        void onError(int requestId, ConnectionError error);
    }

    private final ConnectionManager connectionManager;
    private String baseUrl;
    private ResponseCallback<T> callback;
    private Object tag;
    private boolean shouldCache;
    private boolean forceCache;
    private String cacheKey;
    private boolean useCacheControl;
    // Network allowed, nothing stored, until a cache setter says otherwise.
    private int cacheFlags = 2;
    private RetryPolicy retryPolicy;
    private boolean cacheEnabled = true;
    private long timeoutMillis = -1; //negative = do not override.
    private Object payload;
    private boolean pending = false;
    private boolean authenticated;
    private int priority = 1;


    public CachePolicy(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Validate the state of this builder.
     */
    private void validate() {
        if (callback == null) {
            throw new IllegalStateException("No controller provided.");
        }
        if (baseUrl == null) {
            throw new IllegalStateException("No base url provided.");
        }

        // Without cache-control headers, at least one of the flag bits 1 or 2 must be set.
        if (!useCacheControl && (cacheFlags & 1) == 0 && (cacheFlags & 2) == 0) {
            throw new IllegalStateException("Invalid request: Not using headers cache-control but no flags set.");
        }

        // The connection manager must report connected before any request is built.
        if (!connectionManager.isConnected()) {
            throw new IllegalStateException("ConnectionManager has not been initialized.");
        }
        // Both of these cases only log a warning; neither stops the build.
        if (useCacheControl && cacheFlags != 0) {
            Log.w("CCRequestBuilder", "Using headers cache control and flags together. Flags will be ignored.");
        } else if (cacheFlags != 0 && !cacheEnabled) {
            Log.w("CCRequestBuilder", "Using shouldCache and flags together. ShouldCache will be ignored.");
        }
    }

    /**
     * Builds the request.
     *
     * @return the configured request
     * @throws IllegalStateException if the builder state is invalid
     */
    public DeliverableRequest<?, ?> build() {
        // Runs first, so an invalid state throws before any listener or request is created.
        validate();

        CacheableRequest.ResponseListener<T> listener = new CacheableRequest.ResponseListener<T>() {
            @Override
            public void onResponse(int requestId, T response) {
                // Reads the callback field when the response arrives, not when build runs.
                callback.onSuccess(requestId, response);
            }
        };

        CacheableRequest.ErrorListener errorListener = new CacheableRequest.ErrorListener() {
            @Override
            public void onError(int requestId, VolleyError error) {
                // The error is converted and handed to the callback first, and only then logged.
                ConnectionError e = connectionManager.getTracker().toConnectionError(error);
                callback.onError(requestId, e);
                CrashlyticsLogger.logException(new RuntimeException(e.getMessage()));
            }
        };

        // A payload given to the builder is sent as it is; otherwise the callback builds it.
        DeliverableRequest.ResultSource<?> parser = payload != null ? fixedResult(payload) : createParser(callback);

        DeliverableRequest<?, ?> request = createRequest(connectionManager, baseUrl, parser, listener, errorListener);
        request.setShouldCache(shouldCache);
        request.setCacheOnly(forceCache);
        request.setSessionRequired(authenticated);
        request.setPriority(priority);

        if (cacheKey != null) {
            request.setCacheKey(cacheKey);
        }
        // A policy set through setRetryPolicy wins. Otherwise the default 60 second policy is
        // used, without retries.
        final RetryPolicy retryPolicyToUse;
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        } else {
            retryPolicyToUse = createDefaultRetryPolicy(false);
            request.setRetryPolicy(retryPolicyToUse);
        }
        if (tag != null) {
            request.setTag(tag);
        }
        // With cache control, caching is turned off on the request. Otherwise a soft TTL and the
        // flags apply.
        if (useCacheControl) {
            request.setNoCache(true);
        } else {

            // A negative timeoutMillis means the request's defaultTtl is used.
            request.setSoftTtl(timeoutMillis < 0 ? CacheableRequest.defaultTtl : timeoutMillis);
            request.applyCacheHeaders(cacheFlags, connectionManager.getVolleyCache());
        }
        return request;
    }

    private static DeliverableRequest.ResultSource<Object> fixedResult(final Object payload) {
        return new DeliverableRequest.ResultSource<Object>() {
            @Override
            public Object getResult() {
                return payload;
            }
        };
    }

    /**
     * Cache flags for a request: stored and answered from the cache when useCache is set (1 | 2),
     * otherwise from the network only (2).
     */
    public static int create(boolean useCache) {
        return useCache ? 1 | 2 : 2;
    }

    /**
     * Default retry policy for requests: 60 second timeout and a backoff multiplier of 1.
     *
     * @param withRetries whether failed requests are retried up to three times; otherwise they are not retried.
     */
    public static RetryPolicy createDefaultRetryPolicy(boolean withRetries) {
        // Either 3 retries or none, with a 60000 ms timeout and a backoff multiplier of 1.
        int maxNumRetries = withRetries ? 3 : 0;
        return new DefaultRetryPolicy(60 * 1000, maxNumRetries, 1);
    }

    /**
     * Total time of three attempts whose timeout doubles after each attempt, starting at 60 seconds.
     */
    public static int computeTotalTimeout() {
        int baseMaxResponseDelay = 60000;
        int maxTimeout = 0;
        int previousTimeout = baseMaxResponseDelay;
        // Each loop doubles the timeout: 60000 + 120000 + 240000 = 420000 ms in total.
        for (int i = 1; i < 3; i++) {
            float currentTimeout = previousTimeout;
            previousTimeout = (int) (currentTimeout + 1f * currentTimeout);
            maxTimeout += previousTimeout;
        }
        return baseMaxResponseDelay + maxTimeout;
    }

    protected abstract DeliverableRequest<?, ?> createRequest(ConnectionManager connectionManager, String url, DeliverableRequest.ResultSource<?> parser,
                                                              CacheableRequest.ResponseListener listener, CacheableRequest.ErrorListener errorListener);

    protected abstract DeliverableRequest.ResultSource<?> createParser(ResponseCallback callback);

    /*
     * Public configuration methods.
     *
     */

    public CachePolicy setUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }


    public CachePolicy setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public CachePolicy setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }

    public CachePolicy setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public CachePolicy setCacheFlags(int cacheFlags) {
        this.cacheFlags = cacheFlags;
        return this;
    }

    public CachePolicy setRetryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
        return this;
    }

    /**
     * Also sets or clears the "store" cache flag (1), which decides the request's caching in build.
     */
    public CachePolicy setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        cacheFlags = shouldCache ? cacheFlags | 1 : cacheFlags & ~1;
        return this;
    }

    /**
     * Whether the request needs a session: the queue authenticates first when none is open.
     */
    public CachePolicy setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
        return this;
    }

    /**
     * Volley priority by ordinal: 0 low, 1 normal, 2 high, 3 immediate.
     */
    public CachePolicy setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public CachePolicy setPayload(Object payload) {
        this.payload = payload;
        return this;
    }
}
