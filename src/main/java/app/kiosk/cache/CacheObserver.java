/*
 * IssueCacheManager notifies it after each evictOverLimit pass over the issue cache.
 */
package app.kiosk.cache;

public interface CacheObserver {
    public void onCacheChanged();
}
