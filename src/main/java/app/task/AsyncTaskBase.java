package app.task;

import android.os.AsyncTask;

/**
 * A task that loads a value with loadInBackground() on a worker thread and hands it to
 * onPostExecute(T) on the main thread; start() runs it.
 */
public abstract class AsyncTaskBase<T> extends AsyncTask<Void, Void, T> {

    protected abstract T loadInBackground() throws RuntimeException;

    @Override
    protected final T doInBackground(Void... params) {
        return loadInBackground();
    }

    public void start(Void... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
