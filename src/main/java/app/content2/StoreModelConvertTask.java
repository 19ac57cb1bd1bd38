/*
 * Turns one successful StitchInfo for a key and locale into a Stitch on a thread-pool thread,
 * reaching the coordinator and cache key through StoreModelFetchCallback and its runnable. It
 * fills both caches and marks the key in the store model timer. It then notifies listeners, either
 * directly or through a StoreModelNotifyRunnable on the main thread, and only after that writes
 * the stitch to the database and updates its locale variants.
 */
package app.content2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Collections;

/**
 * Converts the response into a {@link Stitch} hierarchy on a background thread, notifies the listeners and stores it.
 */
class StoreModelConvertTask extends AsyncTask<Void, Void, Void> {
    final StoreModelFetchCallback callback;
    final StitchInfo info;
    final ConnectionError error;

    StoreModelConvertTask(StoreModelFetchCallback callback, StitchInfo stitchInfo, ConnectionError error) {
        this.callback = callback;
        this.info = stitchInfo;
        this.error = error;
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        Stitch stitch = this.callback.fetchRunnable.coordinator.toStitchEntity(this.info);
        // Binds the cache key to this single id, matching what loadLocalizedContent expects for a
        // STORE_MODEL key.
        this.callback.fetchRunnable.coordinator.idCache.put(this.callback.fetchRunnable.cacheKey, Collections.singletonList(stitch.getStitchId()));
        this.callback.fetchRunnable.coordinator.cache.put(stitch.getStitchId(), stitch);
        // Marked before notification, so a listener that checks hasLocalizedContent already sees
        // the key as fetched.
        this.callback.fetchRunnable.coordinator.storeModelTimer.add(this.callback.fetchRunnable.cacheKey);
        if (this.callback.fetchRunnable.coordinator.notifyOnMainThread) {
            new Handler(Looper.getMainLooper()).post(new StoreModelNotifyRunnable(this, stitch));
        } else {
            this.callback.fetchRunnable.coordinator.notifyStoreModelCallbacks(this.callback.fetchRunnable.cacheKey, stitch, this.error);
        }
        // Runs after notification, so listeners get the entity without waiting for the database
        // write.
        this.callback.fetchRunnable.coordinator.saveStitch(stitch);
        this.callback.fetchRunnable.coordinator.updateLocaleVariants(stitch);
        return null;
    }
}
