/*
 * Routes the service's answer to a fetch of one Stitch for a key and locale. Success starts a
 * StoreModelConvertTask on the thread pool, and failure notifies the coordinator's store model
 * listeners without a stitch.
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

/**
 * A callback for Stitch service to handle retrieved results per call.
 */
class StoreModelFetchCallback implements StitchInfoCallback {
    final StoreModelFetchRunnable fetchRunnable;

    StoreModelFetchCallback(StoreModelFetchRunnable fetchRunnable) {
        this.fetchRunnable = fetchRunnable;
    }

    @Override
    public void onInfoLoaded(StitchInfo stitchInfo, Map<String, Object> extra, ConnectionError error) {
        if (ConnectionError.isSuccess(error)) {
            new StoreModelConvertTask(this, stitchInfo, error).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            // Each listener gets a null stitch with the error, and the pending key is cleared so a
            // later loadContentForLocale can start a new fetch.
            this.fetchRunnable.coordinator.notifyStoreModelCallbacks(this.fetchRunnable.cacheKey, null, error);
        }
    }

    @Override
    public void onInfoListLoaded(List<StitchInfo> list, Map<String, Object> map, ConnectionError error) {
        if (!ConnectionError.isSuccess(error)) {
            // A list result only causes a log entry when it failed; otherwise it is ignored here.
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "SMCoodinatorImpl", error.getMessage());
        }
    }
}
