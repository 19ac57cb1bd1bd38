package background;

import java.util.Arrays;

import jp.co.valvilio.sdtd.user.account.AccountInfo;
import login.AppServices;

/**
 * A BackgroundTask2 that callers start under this name; Starter runs the one such task that the
 * sign-in screen needs: loading the signed-in account's name fields from the user module's
 * account store, for the Smart Lock credential.
 * Written for part 1: the callers name this class and no file of the first commit declares it.
 */
public abstract class BackgroundTask extends BackgroundTask2 {

    public interface TaskCallback {
        /** On the main thread; null when the account could not be read. */
        void onAccountInfoLoaded(AccountInfo accountInfo);
    }

    public static final class Starter {

        private Starter() {
        }

        public static BackgroundTask start(final String userId, final TaskCallback callback) {
            BackgroundTask task = new BackgroundTask() {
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
