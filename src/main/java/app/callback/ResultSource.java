/*
 * Contract for objects that report readiness and expose an Android ResultReceiver.
 */
package app.callback;

import android.os.ResultReceiver;

public interface ResultSource {
    boolean isReady();

    ResultReceiver getReceiver();
}
