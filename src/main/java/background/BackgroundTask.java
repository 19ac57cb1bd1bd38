package background;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.Arrays;

import io.BackgroundTasks;
import jp.co.valvilio.sdtd.user.account.AccountInfo;
import login.AppServices;

/**
 * A task run like BackgroundTask2 (doInBackground off the main thread once the app's background
 * tasks are started, then onPostExecute on the main thread) that may also publish progress of the
 * given type (the fragments that delete several issues show it). Starter runs the one such task
 * that the sign-in screen needs: loading the signed-in account's name fields from the user
 * module's account store, for the Smart Lock credential.
 */
public abstract class BackgroundTask<Progress> extends AsyncTask<Void, Progress, Void> {

    protected abstract void doInBackground();

    /** Runs on the main thread once doInBackground has returned. */
    protected void onPostExecute() {
    }

    @Override
    protected final Void doInBackground(Void... params) {
        while (!BackgroundTasks.isStarted()) {
            SystemClock.sleep(100);
        }
        doInBackground();
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        onPostExecute();
    }

    public interface TaskCallback {
        /** On the main thread; null when the account could not be read. */
        void onAccountInfoLoaded(AccountInfo accountInfo);
    }

    public static final class Starter {

        private Starter() {
        }

        public static BackgroundTask<Void> start(final String userId, final TaskCallback callback) {
            BackgroundTask<Void> task = new BackgroundTask<Void>() {
                private AccountInfo accountInfo;

                @Override
                protected void doInBackground() {
                    try {
                        accountInfo = AppServices.getInstance().getAccount()
                                .getInfo(userId, Arrays.asList("_firstName", "_lastName"));
                    } catch (Exception e) {
                        accountInfo = null;
                    }
                }

                @Override
                protected void onPostExecute() {
                    callback.onAccountInfoLoaded(accountInfo);
                }
            };
            task.execute();
            return task;
        }
    }
}
