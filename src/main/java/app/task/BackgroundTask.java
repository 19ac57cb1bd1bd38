package app.task;

import android.os.AsyncTask;

/**
 * Runs runInBackground() once on a worker thread; start() runs it.
 */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Void> {

    protected abstract void runInBackground();

    @Override
    protected final Void doInBackground(Void... params) {
        runInBackground();
        return null;
    }

    public void start(Void... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
