/*
 * Routes the service's answer to a fetch of all localizations of a key. A successful list goes to
 * a LocalizedConvertTask on the thread pool, and a failure goes straight to the coordinator's
 * listeners.
 */
package app.content2;

import android.os.AsyncTask;

import app.stitch.callback.StitchInfoCallback;

import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

class LocalizedFetchCallback implements StitchInfoCallback {
    final LocalizedFetchRunnable fetchRunnable;

    @Override
    public void onInfoLoaded(StitchInfo stitchInfo, Map<String, Object> extra, ConnectionError error) {
        // A single-item result only causes a log entry when it failed; nothing else is done with
        // it.
        if (!ConnectionError.isSuccess(error)) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "SMCoodinatorImpl", error.getMessage());
        }
    }

    @Override
    public void onInfoListLoaded(List<StitchInfo> list, Map<String, Object> extra, ConnectionError error) {
        if (ConnectionError.isSuccess(error)) {
            new LocalizedConvertTask(this, list, error).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            // Passes a null list with the error, which also clears the pending flag so that a
            // later refreshCategory can start a new fetch.
            this.fetchRunnable.coordinator.notifyLocalizedCallbacks(this.fetchRunnable.cacheKey, null, error);
        }
    }

    LocalizedFetchCallback(LocalizedFetchRunnable localizedFetchRunnable) {
        this.fetchRunnable = localizedFetchRunnable;
    }
}
