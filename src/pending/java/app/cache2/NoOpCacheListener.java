/*
 * Supplies one shared listener whose callbacks all do nothing, for use wherever a CacheListener is
 * required but no events need handling.
 */
package app.cache2;

/**
 * Cache listener that ignores all events.
 */
public class NoOpCacheListener implements CacheListener {

    private static NoOpCacheListener instance;

    /**
     * Synchronized, so two threads making the first call at once cannot each build an instance;
     * later calls return the stored one.
     */
    public synchronized static NoOpCacheListener getInstance() {
        if (instance == null) {
            instance = new NoOpCacheListener();
        }
        return instance;
    }

    /**
     * A private constructor makes getInstance the only way to get an instance.
     */
    private NoOpCacheListener() {}

    @Override
    public void onEntryAdded(CacheEntry entry) {

    }

    @Override
    public void onEntryRemoved(CacheEntry entry) {

    }

    @Override
    public void onEntryUpdated(CacheEntry entry) {

    }

    @Override
    public void onEntryEvicted(CacheEntry entry) {

    }

    @Override
    public void onEntryExpired(CacheEntry entry) {

    }

    @Override
    public void onEntryLoaded(CacheEntry entry) {

    }

    @Override
    public void onEntryRequested(CacheEntry cacheEntry) {

    }

}
