package request;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.NetworkResponse;

import java.util.Map;

import session.SessionCache;

/**
 * Volley request with custom TTL-based caching that reports whether each result or error came from
 * the cache through integer flags.
 */
public abstract class CacheableRequest<T> extends Request<CacheableRequest.ParsedResponse<T>> {

    /**
     * Receives parsed results. Flags are 1 for a cached result and 2 for a
     * network result; 65536 is added to a cached result that needs a refresh.
     */
    public interface ResponseListener<T> {
        public void onResponse(int flags, T response);
    }

    /**
     * Receives errors. Flags are 1 when the cache was hit, 2 otherwise,
     * and 0 when the error carries no flags.
     */
    public interface ErrorListener {
        public void onError(int flags, VolleyError error);
    }

    /**
     * This class represents parsed response in a form
     * suitable for: (a) cache, and (b) delivery to response listener.
     */
    static class ParsedResponse<T> {

        public final T result;
        public final Cache.Entry cacheEntry;

        /**
         * Flag set to true when response was delivered from cache.
         */
        public final boolean cacheHit;

        ParsedResponse(T result, Cache.Entry cacheEntry, boolean cacheHit) {
            this.result = result;
            this.cacheEntry = cacheEntry;
            this.cacheHit = cacheHit;
        }
    }

    /**
     * Helper class that holds both VolleyError and flag-based information,
     * which is later used to deliver response to ErrorListener.
     */
    private static class FlaggedError extends VolleyError {

        public final VolleyError _error;
        public final int _flags;

        public FlaggedError(VolleyError error, int flags) {
            _error = error;
            _flags = flags;
        }
    }

    private ResponseListener<T> responseListener;
    private ErrorListener errorListener;

    /**
     * 1000 * 60 * 10 = 600000 ms.
     */
    public static long defaultTtl = 1000 * 60 * 10; // 10 minutes
    private String cacheKey;

    protected long softTtl;

    protected long freshTtl;
    protected long cacheTtl;

    /**
     * Set by addMarker() on cache hits; decides the flags
     * passed to the listeners.
     */
    protected boolean cacheHit;

    private boolean networkAllowed;
    private boolean noCache;

    public CacheableRequest(int method, String url,
        ResponseListener<T> responseListener, ErrorListener errorListener) {

        super (method, url, null);

        softTtl = freshTtl = cacheTtl = defaultTtl;
        cacheHit = false;

        // network is allowed and cache flags are applied by default
        networkAllowed = true;
        noCache = false;

        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Wrap the error with the cache-hit flag; deliverError() unwraps it
        int flags = cacheHit ? 1 : 2;

        // Wrapped so deliverError() can pass the cache flag on; errors not made here reach
        // listeners with flags 0.
        return new FlaggedError(super.parseNetworkError(volleyError), flags);
    }

    @Override
    public void deliverResponse(ParsedResponse<T> response) {
        int flags;
        if (response.cacheHit) {
            // A cache hit counts as final when the entry needs no refresh or when no network is
            // allowed to refresh it.
            if (response.cacheEntry != null
                    && (!response.cacheEntry.refreshNeeded() || !isNetworkAllowed())) {
                flags = 1;
            } else {
                // 1 | 65536 = 65537 marks a cached result a network refresh will follow.
                flags = 1 | 65536;
            }
        } else {
            flags = 2;
        }

        responseListener.onResponse(flags, response.result);
    }

    @Override
    public void addMarker(String tag) {
        super.addMarker(tag);

        if (tag.equals("cache-hit")) {
            cacheHit = true;

        } else if (tag.equals("cache-hit-parsed")) {
            // Reset once the cached body is parsed, so a later network response reports as a
            // network result.
            cacheHit = false;

        } else if (tag.equals("network-queue-take")) {
            // Volley adds this marker when a request leaves for the network; cancelling here keeps
            // cache-only requests off the network.
            if (!networkAllowed) cancel();
        }
    }

    public Response<ParsedResponse<T>> buildSuccess(T data, Cache.Entry cacheEntry) {
        // Records the cacheHit value at parse time, which deliverResponse later reads.
        return Response.success(new ParsedResponse<T>(data, cacheEntry, cacheHit), cacheEntry);
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        if (volleyError instanceof FlaggedError) {
            FlaggedError flaggedError = (FlaggedError) volleyError;
            notifyError(flaggedError._error, flaggedError._flags);

        } else {
            notifyError(volleyError, 0);
        }
    }

    /**
     * Builds a cache entry from the ETag header and this request's TTLs.
     */
    protected Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        String etag = headers.get("ETag");
        // Times are absolute ms; e.g. with now = 1000 and a freshTtl of 600000, softTtl becomes
        // 601000.
        long refreshNeededTime = now + getFreshTtl();
        long expireTime = now + getCacheTtl();

        Cache.Entry cacheEntry = new Cache.Entry();
        cacheEntry.data = response.data;
        cacheEntry.etag = etag;
        cacheEntry.softTtl = refreshNeededTime;
        cacheEntry.ttl = expireTime;
        cacheEntry.responseHeaders = headers;
        cacheEntry.serverDate = now;

        return cacheEntry;
    }

    /**
     * Applies the cache flags to this request and updates the TTLs of the
     * entry already stored for it.
     */
    public void applyCacheHeaders(int flags, Cache cache) {
        // With noCache the request keeps its own shouldCache and network settings.
        if (isNoCache()) {
            return;
        }

        // Flag 2 allows the network and flag 1 stores the response; 0x800 keeps expiry at the soft
        // TTL and 0x1000 forces a refresh.
        boolean networkAllowed = (flags & 2) > 0;
        boolean cacheStore = (flags & 1) > 0;

        boolean useSoftTtl = (flags & 0x800) > 0;
        boolean forceRefresh = (flags & 0x1000) > 0;

        setNetworkAllowed(networkAllowed);
        setShouldCache(cacheStore);

        if (!cacheStore) {
            return;
        }

        if (cache == null) {
            return;
        }

        if (useSoftTtl) {
            setCacheTtl(getSoftTtl());
        } else {
            // 365 * 24 * 3600 * 1000 = 31536000000 ms.
            setCacheTtl(31536000000L); // one year
        }
        // Refresh is always due after the soft TTL, whatever the expiry.
        setFreshTtl(getSoftTtl());

        // Get previously cached entry
        Cache.Entry cached = null;
        long cachedExpiry = 0;
        if (cache instanceof SessionCache) {
            final SessionCache.Record record = ((SessionCache) cache).getRecord(getCacheKey());
            if (record != null) {
                // The stored record expiry is kept so a rewritten record keeps it.
                cached = record.getEntry(null);
                cachedExpiry = record.expiry;
            }
        } else {
            cached = cache.get(getCacheKey());
        }

        if (cached != null) {
            boolean doReput = false;
            // Setting softTtl to 0 makes the entry need a refresh; only done while the entry is
            // still fresh.
            if (forceRefresh && System.currentTimeMillis() < cached.softTtl) {
                cached.softTtl = 0;
                doReput = true;
            }
            // Expiry is measured from serverDate, so entries switch between one year and
            // defaultTtl when the mode changes.
            if (!useSoftTtl && cached.ttl != (cached.serverDate + 31536000000L)) {
                cached.ttl = cached.serverDate + 31536000000L;
                doReput = true;
            } else if (useSoftTtl && cached.ttl == (cached.serverDate + 31536000000L)) {
                // Uses defaultTtl, not this request's soft TTL.
                cached.ttl = cached.serverDate + defaultTtl;
                doReput = true;
            }
            if (doReput) {
                if (cache instanceof SessionCache) {
                    final SessionCache.Record record = new SessionCache.Record(getCacheKey(), cached, cachedExpiry);
                    ((SessionCache) cache).putRecord(getCacheKey(), record);
                } else {
                    cache.put(getCacheKey(), cached);
                }
            }
        }
    }

    @Override
    public String getCacheKey() {
        // An empty or null key falls back to the URL, so after deliver() this includes the query
        // string.
        return TextUtils.isEmpty(cacheKey) ? getUrl() : cacheKey;
    }

    protected void notifyError(VolleyError error, int flags) {
        errorListener.onError(flags, error);
    }

    public long getSoftTtl() {
        return softTtl;
    }

    public long getFreshTtl() {
        return freshTtl;
    }

    public long getCacheTtl() {
        return cacheTtl;
    }

    public void setSoftTtl(long softTtl) {
        this.softTtl = softTtl;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setNetworkAllowed(boolean networkAllowed) {
        this.networkAllowed = networkAllowed;
    }

    public void setFreshTtl(long freshTtl) {
        this.freshTtl = freshTtl;
    }

    public void setCacheTtl(long cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public void setNoCache(boolean noCache) {
        this.noCache = noCache;
    }

    public boolean isNetworkAllowed() {
        return networkAllowed;
    }

    public boolean isNoCache() {
        return noCache;
    }

}
