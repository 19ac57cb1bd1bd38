/*
 * Converts a successful response listing every localization of a Stitch key into Stitch entities
 * on a background thread, then brings the local store in line with it. It reaches the coordinator
 * and the cache key through the LocalizedFetchCallback and its fetch runnable. It writes the new
 * ids to the id cache and marks the key in the localized timer. It then hands the result to
 * notifyLocalizedCallbacks, either directly or through a LocalizedNotifyRunnable posted to the
 * main thread.
 */
package app.content2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

class LocalizedConvertTask extends AsyncTask<Void, Void, Void> {
    /**
     * Filled by doInBackground and read later by LocalizedNotifyRunnable, so it is set before that
     * runnable is posted.
     */
    List<Stitch> convertedStitches;
    final LocalizedFetchCallback callback;
    final List infos;
    final ConnectionError error;

    @Override
    protected Void doInBackground(Void... voidArr) {
        this.convertedStitches = new ArrayList();
        List<String> locales = new ArrayList();
        List ids = new ArrayList();

        for (StitchInfo stitchInfo : (List<StitchInfo>) this.infos) {
            Stitch stitch = this.callback.fetchRunnable.coordinator.toStitchEntity(stitchInfo);
            this.convertedStitches.add(stitch);
            ids.add(stitch.getStitchId());
            this.callback.fetchRunnable.coordinator.storeStitchIfAbsent(stitch);
            locales.add(stitch.getLocale());
        }

        // Records the ids the key now has, so a later loadContent for the same key can serve them
        // from the entity cache.
        this.callback.fetchRunnable.coordinator.idCache.put(this.callback.fetchRunnable.cacheKey, ids);
        // Stored localizations of this key that the remote no longer returns are removed with their widgets.
        this.callback.fetchRunnable.coordinator.storage.getConfigDao().getAttachmentDao().updateColumn(this.callback.fetchRunnable.key, locales);
        List<Stitch> obsolete = this.callback.fetchRunnable.coordinator.storage.getConfigDao().getAttachmentDao().findAll();
        if (obsolete != null) {
            for (Stitch obsoleteStitch : obsolete) {
                this.callback.fetchRunnable.coordinator.deleteWidgets(obsoleteStitch.getStitchId());
            }
        }

        this.callback.fetchRunnable.coordinator.storage.getConfigDao().getAttachmentDao().delete();
        // Marks the key as fetched; hasContent reads this mark.
        this.callback.fetchRunnable.coordinator.localizedTimer.add(this.callback.fetchRunnable.cacheKey);
        // Without main-thread delivery, listeners run on this thread-pool thread.
        if (this.callback.fetchRunnable.coordinator.notifyOnMainThread) {
            new Handler(Looper.getMainLooper()).post(new LocalizedNotifyRunnable(this));
        } else {
            this.callback.fetchRunnable.coordinator.notifyLocalizedCallbacks(this.callback.fetchRunnable.cacheKey, this.convertedStitches, this.error);
        }
        return null;
    }

    LocalizedConvertTask(LocalizedFetchCallback localizedFetchCallback, List list, ConnectionError connectionError) {
        this.callback = localizedFetchCallback;
        this.infos = list;
        this.error = connectionError;
    }
}
