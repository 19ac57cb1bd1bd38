/*
 * Carries the key, locale and cache key of one loadContentForLocale call. When run, it asks the
 * service for that Stitch with a StoreModelFetchCallback that reads these fields back.
 */
package app.content2;

import java.util.Locale;

/**
 * Executes remote service call.
 */
class StoreModelFetchRunnable implements Runnable {
    final StitchCoordinatorImpl coordinator;
    final String key;
    final Locale locale;
    final String cacheKey;

    StoreModelFetchRunnable(StitchCoordinatorImpl coordinator, String key, Locale locale, String cacheKey) {
        this.coordinator = coordinator;
        this.key = key;
        this.locale = locale;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        this.coordinator.stitchService.fetchStitch(this.key, this.locale, new StoreModelFetchCallback(this));
    }
}
