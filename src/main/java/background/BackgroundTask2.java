package background;

import android.os.AsyncTask;

/**
 * A task whose work runs off the main thread (doInBackground) and whose follow-up, if any, runs on
 * the main thread afterwards (onPostExecute). Started with execute().
 */
public abstract class BackgroundTask2 extends AsyncTask<Void, Void, Void> {

    protected abstract void doInBackground();

    /** Runs on the main thread once doInBackground has returned. */
    protected void onPostExecute() {
    }

    @Override
    protected final Void doInBackground(Void... params) {
        doInBackground();
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        onPostExecute();
    }
}
