/*
 * Success callback for the privacy value request: it trims the reply, stores it under 'version' in
 * PrivacyDateChecker's preferences unless blank, and then stops the queue.
 */
package jp.co.valvilio.sdtd.user.internal;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

final class VersionSaveListener implements Response.Listener {

    private final RequestQueue requestQueue;

    private VersionSaveListener(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public static Response.Listener create(RequestQueue requestQueue) {
        return new VersionSaveListener(requestQueue);
    }

    @Override public void onResponse(Object date) {
        String trimmed = ((String) date).trim();
        // A blank reply keeps any earlier stored value.
        if (trimmed.length() > 0) {
            PrivacyDateChecker.prefs.edit().putString("version", trimmed).apply();
        }
        requestQueue.stop();
    }
}
