/*
 * Declares callbacks for seven cache-entry events, each passed the entry concerned, plus an
 * EvictionReason enum that names four causes of eviction.
 */
package app.cache2;

/**
 * Cache listener for events that happen on cache entries.
 */
public interface CacheListener {
    void onEntryAdded(CacheEntry entry);
    void onEntryRemoved(CacheEntry entry);
    void onEntryUpdated(CacheEntry entry);
    void onEntryEvicted(CacheEntry entry);
    void onEntryExpired(CacheEntry entry);
    void onEntryLoaded(CacheEntry entry);
    void onEntryRequested(CacheEntry cacheEntry);

    enum EvictionReason {
        CACHE_FULL,
        CONTENT_STALE,
        USER_FORCED,
        CACHE_MANAGER_TRIMMED;
    }


}
