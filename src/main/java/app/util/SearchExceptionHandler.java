/*
 * Handles an exception that nothing else caught on a thread by logging it as an error under the
 * SearchDebug tag, and does nothing more.
 */
package app.util;

import android.content.Context;
import android.util.Log;

public class SearchExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    public SearchExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("SearchDebug", "Service exception caught : " +e);
    }
}
