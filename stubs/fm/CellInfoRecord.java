// Stand-in: fm.CellInfoRecord, the log engine of the shrunk logging library fm (see LogHelper).
// It writes each message to android.util.Log.
package fm;

import android.util.Log;

public class CellInfoRecord {

    private static final String TAG = "LogHelper";

    void write(int priority, String message, Throwable throwable) {
        String text = throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable);
        Log.println(priority, TAG, text);
    }
}
