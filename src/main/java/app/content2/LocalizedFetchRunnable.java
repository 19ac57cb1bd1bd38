/*
 * Holds the Stitch key and cache key of one refreshCategory call and, when run, starts the remote
 * fetch with a LocalizedFetchCallback bound to itself.
 */
package app.content2;

/**
 * Executes remote service call.
 */
class LocalizedFetchRunnable implements Runnable {
    final StitchCoordinatorImpl coordinator;
    final String key;
    final String cacheKey;

    @Override
    public void run() {
        this.coordinator.stitchService.fetchDefaultStitch(this.key, new LocalizedFetchCallback(this));
    }

    LocalizedFetchRunnable(StitchCoordinatorImpl contentStore, String str, String str2) {
        this.coordinator = contentStore;
        this.key = str;
        this.cacheKey = str2;
    }
}
