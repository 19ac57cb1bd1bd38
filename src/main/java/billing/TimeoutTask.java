/*
 * When run, cancels the held Future with interruption if it is neither done nor cancelled, logs a
 * warning and then runs the optional onTimeout action.
 */
package billing;

import android.util.Log;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable {
    public final Future future;
    public final Runnable onTimeout;

    public TimeoutTask(Future future, Runnable runnable) {
        this.future = future;
        this.onTimeout = runnable;
    }

    @Override
    public final void run() {
        Future future = this.future;
        if (future.isDone() || future.isCancelled()) {
            return;
        }
        Runnable runnable = this.onTimeout;
        future.cancel(true);
        Log.w("BillingClient", "Async task is taking too long, cancel it!");
        // A null onTimeout is allowed, and in that case only the cancel and the log happen.
        if (runnable != null) {
            runnable.run();
        }
    }
}
