package background;

import android.os.AsyncTask;
import android.os.SystemClock;

import io.BackgroundTasks;

/**
 * A task whose work runs off the main thread (doInBackground) and whose follow-up, if any, runs on
 * the main thread afterwards (onPostExecute). Started with execute(); until the app has started
 * its background tasks (io.BackgroundTasks), the work waits, calling pause() between checks.
 */
public abstract class BackgroundTask2 extends AsyncTask<Void, Void, Void> {

    protected abstract void doInBackground();

    /** Runs on the main thread once doInBackground has returned. */
    protected void onPostExecute() {
    }

    /** Called off the main thread while the app's background tasks are not started yet. */
    protected void pause() {
        SystemClock.sleep(100);
    }

    @Override
    protected final Void doInBackground(Void... params) {
        while (!BackgroundTasks.isStarted()) {
            pause();
        }
        doInBackground();
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        onPostExecute();
    }
}
