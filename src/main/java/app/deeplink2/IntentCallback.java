/*
 * Single-method callback through which an Intent is handed back to its caller.
 */
package app.deeplink2;

import android.content.Intent;

public interface IntentCallback {
    void handleIntent(Intent intent);
}
