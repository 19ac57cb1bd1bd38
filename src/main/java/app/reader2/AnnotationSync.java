/*
 * Runs annotation synchronization for a user as a background task and reports the synced user id
 * to a callback when the task completes. setUserId chooses whose annotations the next run syncs.
 */
package app.reader2;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.reader.model.annotations.AnnotationSyncManager;

import jp.co.valvilio.magazine.util.AppLogger;

public class AnnotationSync {
    private Context context;
    private String userId;
    private String syncedUserId;
    public interface Callback {
        void onSynchronized(String id);
    }
    private AsyncTask<Object, Object, String> syncTask = null;

    public AnnotationSync(Context context) {
        this.context = context;
    }

    public void startSync(final Callback callback) {
        // A new run starts only if there is no earlier task or the last one is no longer running;
        // otherwise the call does nothing and its callback is never called.
        if (syncTask == null || syncTask.getStatus() != AsyncTask.Status.RUNNING) {
            syncTask = new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... objects) {
                    // The id is read once when the work begins, so a setUserId call during the run
                    // affects only later runs.
                    String syncingUserId = userId;

                    try {
                        KioskKitController kiosk = KioskKitController.getInstance(context);
                        AnnotationSyncManager annotation = AnnotationHelper.getAnnotationService(kiosk);
                        annotation.synchronize(syncingUserId, context.getApplicationContext().getPackageName());
                    } catch (Exception e) {
                        AppLogger.instance.logException(e);
                    }

                    // The id is returned even when synchronize threw, so the callback still runs
                    // after a logged failure.
                    return syncingUserId;
                }

                @Override
                protected void onPostExecute(String userId) {
                    super.onPostExecute(userId);
                    syncedUserId = userId;
                    if (callback != null) {
                        callback.onSynchronized(userId);
                    }
                }
            };

            syncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
